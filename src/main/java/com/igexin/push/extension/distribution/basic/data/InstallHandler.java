/*
 * Handles messages posted to this Handler: intent-carrying messages and a download-start notice.
 * An INSTALL intent for this app's id sends feedback and opens the system package installer on the
 * given uri. A PACKAGE_ADDED intent looks up a stored install record for the new package in the
 * extension database. It then sends feedback, launches the app if the record asks for it, and
 * deletes the record. The database helper, ActionManager feedback and ExtensionContext.context are
 * shared with the rest of the extension.
 */
package com.igexin.push.extension.distribution.basic.data;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.igexin.base.codec.Codec;
import com.igexin.base.util.log.Logger;
import com.igexin.push.core.CoreState;
import com.igexin.push.core.action.ActionManager;
import com.igexin.push.core.bean.PushTaskBean;
import com.igexin.push.extension.distribution.basic.util.PackageUtil;

import org.json.JSONObject;

public class InstallHandler extends Handler {
   private static final String TAG = "EXT-" + InstallHandler.class.getName();

   @Override
   public void handleMessage(Message message) {
      // HANDLE_INTENT messages carry the Intent in obj. Message codes other than these two are
      // ignored.
      if (message.what == MessageCodes.HANDLE_INTENT) {
         Intent intent = (Intent) message.obj;
         String action = intent.getAction();
         if ("com.igexin.sdk.action.INSTALL".equals(action)) {
            Bundle extras = intent.getExtras();
            String appId = extras.getString("appId");
            // An intent with a different or missing appId returns here before any feedback is
            // sent.
            if (!CoreState.appId.equals(appId)) {
               return;
            }

            String appKey = extras.getString("appKey");
            String messageId = extras.getString("messageId");
            String taskId = extras.getString("taskId");
            String msgAddress = extras.getString("msgAddress");
            PushTaskBean bean = new PushTaskBean();
            bean.setAppid(appId);
            bean.setAppKey(appKey);
            bean.setMessageId(messageId);
            bean.setTaskId(taskId);
            bean.setMsgAddress(msgAddress);
            // Feedback is sent before the installer is started, so it is reported even if starting
            // the activity fails.
            ActionManager.getInstance().sendFeedback(bean, "10070");
            Uri uri = Uri.parse(extras.getString("uri"));
            // A failure to start the installer is only logged, and the handler still returns
            // normally.
            try {
               Intent installIntent = new Intent("android.intent.action.VIEW");
               installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
               installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               ExtensionContext.context.startActivity(installIntent);
            } catch (Throwable e) {
               Logger.log("target > 7.0");
            }
            return;
         }

         if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
            String dataString = intent.getDataString();
            // The data string has the form package:name, so the text after the first colon is the
            // package name; package:com.example.app gives com.example.app.
            int colonIndex = dataString.indexOf(":");
            if (colonIndex != -1) {
               String packageName = dataString.substring(colonIndex + 1);
               Cursor cursor = null;
               boolean found = false;
               try {
                  // Looks up the record whose key equals APPINSTALL_ plus the package name. Only
                  // the first row is read.
                  cursor = ExtensionManager.getInstance().getDbHelper()
                        .query("message", new String[]{"key"}, new String[]{"APPINSTALL_" + packageName}, null, null);
                  if (cursor != null && cursor.moveToFirst()) {
                     // found is set before the row is read, so a later error while reading still
                     // lets the record be deleted. Only a failure of the query itself clears
                     // found.
                     found = true;
                     try {
                        byte[] blob = cursor.getBlob(cursor.getColumnIndex("info"));
                        boolean autoStart;
                        try {
                           // The info blob is decoded by Codec and parsed as JSON. A decode or
                           // parse error, or a missing is_autostart key, means the app is not
                           // auto-started.
                           autoStart = new JSONObject(new String(Codec.decode(blob))).getBoolean("is_autostart");
                        } catch (Exception e) {
                           e.printStackTrace();
                           autoStart = false;
                        }

                        String recordAppId = cursor.getString(cursor.getColumnIndex("appid"));
                        String recordMessageId = cursor.getString(cursor.getColumnIndex("messageid"));
                        String recordTaskId = cursor.getString(cursor.getColumnIndex("taskid"));
                        PushTaskBean bean = new PushTaskBean();
                        bean.setAppid(recordAppId);
                        // The app key comes from the running core state rather than from the
                        // stored row.
                        bean.setAppKey(CoreState.appKey);
                        bean.setMessageId(recordMessageId);
                        bean.setTaskId(recordTaskId);
                        bean.setMsgAddress("17258000");
                        ActionManager.getInstance().sendFeedback(bean, "10080");
                        if (autoStart) {
                           Intent launchIntent = ExtensionContext.context.getPackageManager()
                                 .getLaunchIntentForPackage(packageName);
                           // The launch feedback is sent before the app is actually started.
                           ActionManager.getInstance().sendFeedback(bean, "10090");
                           // PackageUtil chooses between launching through an immutable
                           // PendingIntent and calling startActivity directly. A cancelled
                           // PendingIntent is silently ignored.
                           if (PackageUtil.shouldLaunchByPendingIntent(packageName)) {
                              PendingIntent pendingIntent = PendingIntent.getActivity(ExtensionContext.context, 0,
                                    launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                              try {
                                 pendingIntent.send();
                              } catch (PendingIntent.CanceledException e) {
                              }
                           } else {
                              ExtensionContext.context.startActivity(launchIntent);
                           }
                        }
                     } catch (Exception e) {
                     }
                  }
               } catch (Exception e) {
                  found = false;
               } finally {
                  // The cursor is closed on every path before the record is deleted.
                  if (cursor != null) {
                     cursor.close();
                  }
               }

               // The stored install record is used only once.
               if (found) {
                  ExtensionManager.getInstance().getDbHelper()
                        .delete("message", new String[]{"key"}, new String[]{"APPINSTALL_" + packageName});
               }
            }
         }
      } else if (message.what == MessageCodes.DOWNLOAD_STARTED) {
         // Shows a short toast through the extension context when a download begins.
         Toast.makeText(ExtensionContext.context, "\u5f00\u59cb\u4e0b\u8f7d", Toast.LENGTH_SHORT).show();
      }
   }
}
