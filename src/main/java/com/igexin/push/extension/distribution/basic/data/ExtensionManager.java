/*
 * Gives the extension's database helper through DatabaseManager, which opens it for the current
 * extension context.
 */
package com.igexin.push.extension.distribution.basic.data;

public class ExtensionManager {
   private static final ExtensionManager instance = new ExtensionManager();

   public static ExtensionManager getInstance() {
      return instance;
   }

   public DBHelper getDbHelper() {
      return DatabaseManager.getInstance().getDatabase();
   }
}
