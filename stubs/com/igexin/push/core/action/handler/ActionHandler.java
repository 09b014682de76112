// Stand-in for the push SDK core's action handler interface (com.igexin.push.core.action.handler.ActionHandler),
// which the extension's handlers implement; the push core is not served.
package com.igexin.push.core.action.handler;

import com.igexin.push.core.ActionPrepareState;
import com.igexin.push.core.bean.BaseAction;
import com.igexin.push.core.bean.PushTaskBean;

import org.json.JSONObject;

public interface ActionHandler {
    /** the action of the task's JSON, or null when it is not one of this handler's */
    BaseAction parseAction(JSONObject object);

    ActionPrepareState prepareExecuteAction(PushTaskBean bean, BaseAction action);

    boolean executeAction(PushTaskBean bean, BaseAction action);
}
