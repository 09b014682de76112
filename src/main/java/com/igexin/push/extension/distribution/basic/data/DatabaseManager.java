/*
 * Hands out one shared DBHelper, building a new one whenever ExtensionContext.context has been
 * swapped for another object.
 */
package com.igexin.push.extension.distribution.basic.data;

import android.content.Context;

public class DatabaseManager {
   private static final DatabaseManager instance = new DatabaseManager();

   private Context dbContext;
   private DBHelper dbHelper;

   public static DatabaseManager getInstance() {
      return instance;
   }

   /**
    * The extension's database, opened for ExtensionContext.context (again when that context changes).
    */
   public synchronized DBHelper getDatabase() {
      // The check and swap run under the method's lock, so concurrent callers get the same helper.
      if (dbHelper == null || dbContext != ExtensionContext.context) {
         dbContext = ExtensionContext.context;
         dbHelper = new DBHelper(dbContext);
      }
      return dbHelper;
   }
}
