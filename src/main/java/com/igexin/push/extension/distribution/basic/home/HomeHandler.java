/*
 * Action handler that parses a HomeAction and, when executed, sends the device to the home screen.
 * It then chains to the action named in the do field through ActionManager, using the same task
 * and message ids.
 */
package com.igexin.push.extension.distribution.basic.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.igexin.push.core.ActionPrepareState;
import com.igexin.push.core.CoreState;
import com.igexin.push.core.action.ActionManager;
import com.igexin.push.core.action.handler.ActionHandler;
import com.igexin.push.core.bean.BaseAction;
import com.igexin.push.core.bean.PushTaskBean;

import org.json.JSONObject;

public class HomeHandler implements ActionHandler {
   @Override
   public ActionPrepareState prepareExecuteAction(PushTaskBean bean, BaseAction action) {
      // No preparation is needed, so every action is reported as ready.
      return ActionPrepareState.success;
   }

   @Override
   public BaseAction parseAction(JSONObject object) {
      try {
         return HomeAction.parse(object.toString());
      } catch (Exception e) {
         // Parse failures return null instead of throwing.
         return null;
      }
   }

   @Override
   public boolean executeAction(PushTaskBean bean, BaseAction action) {
      try {
         // Pauses 50 ms before switching to the home screen. An interrupt only ends the wait early
         // and is not re-raised.
         Thread.sleep(50L);
      } catch (InterruptedException e) {
      }

      // Brings the launcher (home screen) to the front.
      Context context = CoreState.context;
      Intent intent = new Intent("android.intent.action.MAIN");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addCategory("android.intent.category.HOME");
      context.startActivity(intent);
      // The follow-up action runs only when a do id was parsed.
      if (!TextUtils.isEmpty(action.getDoActionId())) {
         ActionManager.getInstance().executeAction(bean.getTaskId(), bean.getMessageId(), action.getDoActionId());
      }

      // Returns true whenever no exception escapes the steps above.
      return true;
   }
}
