/*
 * Feeds install and package-added intents to InstallHandler through its message queue. It then
 * checks the activities that get started, the feedback recorded with the ActionManager and the
 * message rows that are removed. Rows keyed APPINSTALL_ plus a package name tie an added package
 * to its task and an autostart flag.
 */
package com.igexin.push.extension.distribution.basic.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.igexin.push.core.CoreState;
import com.igexin.push.core.action.ActionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallHandlerTest {
   private final InstallHandler handler = new InstallHandler();

   /**
    * Messages are handled on the main looper, so idling it makes sure each intent is fully
    * processed before the next step.
    */
   private void handle(Intent intent) {
      handler.obtainMessage(MessageCodes.HANDLE_INTENT, intent).sendToTarget();
      shadowOf(Looper.getMainLooper()).idle();
   }

   private static ContentValues row(String packageName, boolean autoStart, String taskId) {
      ContentValues values = new ContentValues();
      values.put("key", "APPINSTALL_" + packageName);
      // The info column holds Base64 of a small JSON object with the is_autostart flag.
      values.put("info", Base64.getEncoder().encode(("{\"is_autostart\":" + autoStart + "}").getBytes()));
      values.put("appid", "app1");
      values.put("messageid", "m1");
      values.put("taskid", taskId);
      return values;
   }

   @Test
   public void installsForThisAppAndReportsAddedPackages() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      ExtensionContext.context = app;
      CoreState.appId = "app1";
      ActionManager manager = ActionManager.getInstance();
      // The feedback list belongs to a shared singleton, so only entries added after this count
      // belong to this test.
      int before = manager.getFeedbacks().size();

      // An install intent for another app id starts nothing.
      handle(new Intent("com.igexin.sdk.action.INSTALL").putExtra("appId", "other").putExtra("taskId", "i0"));
      assertNull(shadowOf(app).getNextStartedActivity());
      handle(new Intent("com.igexin.sdk.action.INSTALL").putExtra("appId", "app1").putExtra("taskId", "i1")
            .putExtra("uri", "file:///sdcard/a.apk"));
      Intent install = shadowOf(app).getNextStartedActivity();
      // For this app's id, the handler starts an activity viewing the file URI with the APK MIME
      // type.
      assertEquals(Uri.parse("file:///sdcard/a.apk"), install.getData());
      assertEquals("application/vnd.android.package-archive", install.getType());

      DBHelper db = ExtensionManager.getInstance().getDbHelper();
      db.insert("message", row("com.a", true, "i2"));
      db.insert("message", row("com.b", false, "i3"));
      ComponentName main = new ComponentName("com.a", "com.a.Main");
      shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
      IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
      filter.addCategory(Intent.CATEGORY_LAUNCHER);
      shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
      // com.a has a row with autostart on and a launcher activity, and com.b's row has autostart
      // off. The second com.a broadcast finds its row already gone.
      handle(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.a")));
      handle(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.b")));
      handle(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.a")));

      // Only com.a's main activity is launched, and the repeated com.a broadcast starts nothing
      // more.
      assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
      assertNull(shadowOf(app).getNextStartedActivity());
      List<String> sent = manager.getFeedbacks();
      // Each entry is a task id and a code. i1 is for the install, then each added package that
      // had a row gets one code, and com.a, which was launched, gets a further one.
      assertEquals(Arrays.asList("i1|10070", "i2|10080", "i2|10090", "i3|10080"), sent.subList(before, sent.size()));
      Cursor rows = db.query("message", new String[]{"appid"}, new String[]{"app1"}, null, null);
      // Both of app1's rows are deleted once their packages have been added.
      assertEquals(0, rows.getCount());
      rows.close();
   }
}
