/*
 * Runs a home action through the ActionManager. It checks that the action starts the home screen
 * and then runs the action named in its do field, which ProbeHandler records.
 */
package com.igexin.push.extension.distribution.basic.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.igexin.push.core.CoreState;
import com.igexin.push.core.action.ActionManager;
import com.igexin.push.extension.distribution.basic.ProbeHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeHandlerTest {
   @Test
   public void startsHomeThenRunsDoAction() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      CoreState.context = app;
      // Action 1 is the home action, and its do field points at action 2, the probe.
      ProbeHandler probe = ProbeHandler.withTask("h1", "[{actionid:'1',type:home,do:'2'},{actionid:'2',type:probe}]");

      // The call returns true after the home intent has started and action 2 has run.
      assertTrue(ActionManager.getInstance().executeAction("h1", "m1", "1"));
      Intent home = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_MAIN, home.getAction());
      // The started intent is MAIN with the HOME category, which opens the home screen.
      assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
      assertEquals(Arrays.asList("2"), probe.ran);
   }
}
