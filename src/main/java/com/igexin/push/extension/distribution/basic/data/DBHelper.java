package com.igexin.push.extension.distribution.basic.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * The extension's database: table message holds records by key (info is encoded), table image the
 * downloaded images.
 */
public class DBHelper extends SQLiteOpenHelper {

   public DBHelper(Context context) {
      super(context, "pushext.db", null, 1);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, info BLOB, appid TEXT,"
            + " messageid TEXT, taskid TEXT)");
      db.execSQL("CREATE TABLE image (id INTEGER PRIMARY KEY AUTOINCREMENT, imageurl TEXT, imagesrc TEXT,"
            + " taskid TEXT, createtime INTEGER)");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }

   /**
    * The rows of table whose columns keys equal values, with the given columns (all when null).
    */
   public Cursor query(String table, String[] keys, String[] values, String[] columns, String orderBy) {
      return getReadableDatabase().query(table, columns, where(keys), values, null, null, orderBy);
   }

   public long insert(String table, ContentValues values) {
      return getWritableDatabase().insert(table, null, values);
   }

   public int delete(String table, String[] keys, String[] values) {
      return getWritableDatabase().delete(table, where(keys), values);
   }

   private static String where(String[] keys) {
      return TextUtils.join(" = ? AND ", keys) + " = ?";
   }
}
