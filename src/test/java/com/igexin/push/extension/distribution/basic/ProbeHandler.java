package com.igexin.push.extension.distribution.basic;

import com.igexin.push.core.ActionPrepareState;
import com.igexin.push.core.action.ActionManager;
import com.igexin.push.core.action.handler.ActionHandler;
import com.igexin.push.core.bean.BaseAction;
import com.igexin.push.core.bean.PushTaskBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** An action handler for type "probe" that records the ids of the actions it runs. */
public class ProbeHandler implements ActionHandler {
   public final List<String> ran = new ArrayList<>();

   /** Registers a new probe with the ActionManager and gives it task taskId, message "m1", of these actions. */
   public static ProbeHandler withTask(String taskId, String actions) throws Exception {
      ProbeHandler probe = new ProbeHandler();
      ActionManager.getInstance().registerHandler("probe", probe);
      PushTaskBean task = new PushTaskBean();
      task.setTaskId(taskId);
      task.setMessageId("m1");
      ActionManager.getInstance().addTask(task, new JSONArray(actions));
      return probe;
   }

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
