package com.igexin.push.extension.distribution.basic;

import com.igexin.push.core.ActionPrepareState;
import com.igexin.push.core.action.handler.ActionHandler;
import com.igexin.push.core.bean.BaseAction;
import com.igexin.push.core.bean.PushTaskBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An action handler for type "probe" that records the ids of the actions it runs. */
public class ProbeHandler implements ActionHandler {
   public final List<String> ran = new ArrayList<>();

   @Override
   public BaseAction parseAction(JSONObject object) {
      BaseAction action = new BaseAction();
      action.setActionId(object.optString("actionid"));
      action.setType("probe");
      return action;
   }

   @Override
   public ActionPrepareState prepareExecuteAction(PushTaskBean bean, BaseAction action) {
      return ActionPrepareState.success;
   }

   @Override
   public boolean executeAction(PushTaskBean bean, BaseAction action) {
      ran.add(action.getActionId());
      return true;
   }
}
