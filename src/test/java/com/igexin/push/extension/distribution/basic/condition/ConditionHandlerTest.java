/*
 * Checks condition actions through the ActionManager. Each condition action runs action 7 when all
 * of its checks hold and action 8 otherwise, and ProbeHandler records which of the two ran. The
 * checks are compared against Build.VERSION.RELEASE and against the version code the test sets to
 * 7.
 */
package com.igexin.push.extension.distribution.basic.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;

import com.igexin.push.core.CoreState;
import com.igexin.push.core.action.ActionManager;
import com.igexin.push.extension.distribution.basic.ProbeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ConditionHandlerTest {
   /**
    * Builds one condition action whose matched and unmatched branches are actions 7 and 8. The
    * trailing comma lets several calls be joined into one JSON array.
    */
   private static String condition(String id, String conditions) {
      return "{actionid:'" + id + "',type:condition,conditions:[" + conditions + "],matched:'7',unmatched:'8'},";
   }

   @Test
   public void runsMatchedActionOnlyWhenAllConditionsHold() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      CoreState.context = app;
      // This version code, 7, is what the V checks are compared against.
      shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
      ProbeHandler probe = ProbeHandler.withTask("c1", "["
            + condition("1", "{type:A,value:'" + Build.VERSION.RELEASE + "',compare:0},"
                  + "{type:V,value:'8',compare:-1},{type:S,value:'2.10.4',compare:-1}")
            + condition("2", "{type:A,value:'1',compare:0}")
            + condition("3", "{type:V,value:'7',compare:-1}")
            + condition("4", "{type:S,value:'2.9',compare:-1}")
            + condition("5", "{type:X,value:'1',compare:0}")
            + "{actionid:'7',type:probe},{actionid:'8',type:probe}]");
      ActionManager manager = ActionManager.getInstance();

      // Action 1 passes every check. The A value equals Build.VERSION.RELEASE, and with compare -1
      // the version code 7 is below 8, so action 7 runs and the call returns true.
      assertTrue(manager.executeAction("c1", "m1", "1"));
      // Each of these fails one check (release '1', 7 not below 7, and 2.9), so each one runs
      // action 8 and returns false.
      for (String id : new String[]{"2", "3", "4"}) {
         assertFalse(manager.executeAction("c1", "m1", id));
      }
      // An unknown check type returns false and, as the recorded list shows, runs neither branch.
      assertFalse(manager.executeAction("c1", "m1", "5"));
      assertEquals(Arrays.asList("7", "8", "8", "8"), probe.ran);
   }
}
