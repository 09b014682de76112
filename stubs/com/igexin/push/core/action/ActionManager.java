// Stand-in for the push SDK core's action manager (com.igexin.push.core.action.ActionManager); the push core
// and its server are not served.
package com.igexin.push.core.action;

import com.igexin.push.core.ActionPrepareState;
import com.igexin.push.core.action.handler.ActionHandler;
import com.igexin.push.core.bean.BaseAction;
import com.igexin.push.core.bean.PushTaskBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the push tasks the core has received and the action handlers by action type, runs a task's action
 * through the handler of its type, and keeps the feedback codes to send to the push server.
 */
public class ActionManager {
    /** the extension's handlers by action type; the core loads them by name, the extension being loaded apart */
    private static final String[][] EXTENSION_HANDLERS = {
            {"condition", "com.igexin.push.extension.distribution.basic.condition.ConditionHandler"},
            {"home", "com.igexin.push.extension.distribution.basic.home.HomeHandler"}};

    private static ActionManager instance;

    private final Map<String, ActionHandler> handlers = new HashMap<String, ActionHandler>();
    private final Map<String, PushTaskBean> tasks = new HashMap<String, PushTaskBean>();
    private final List<String> feedbacks = new ArrayList<String>();

    public static synchronized ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    private ActionManager() {
        for (String[] entry : EXTENSION_HANDLERS) {
            try {
                registerHandler(entry[0], (ActionHandler) Class.forName(entry[1]).getDeclaredConstructor().newInstance());
            } catch (Exception e) {
                com.igexin.b.a.c.a.b("ActionManager|extension handler not loaded: " + entry[1]);
            }
        }
    }

    public synchronized void registerHandler(String type, ActionHandler handler) {
        handlers.put(type, handler);
    }

    /**
     * Takes a received task: each action of the JSON array is parsed by the handler of its "type"; one that
     * no handler parses is left out.
     */
    public synchronized void addTask(PushTaskBean task, JSONArray actions) {
        for (int i = 0; i < actions.length(); i++) {
            JSONObject object = actions.optJSONObject(i);
            ActionHandler handler = object == null ? null : handlers.get(object.optString("type"));
            BaseAction action = handler == null ? null : handler.parseAction(object);
            if (action != null) {
                task.getActionChains().add(action);
            } else {
                com.igexin.b.a.c.a.b("ActionManager|action " + i + " of task " + task.getTaskId() + " not parsed");
            }
        }
        tasks.put(task.getTaskId() + "|" + task.getMessageId(), task);
    }

    /**
     * Runs the action actionId of the task through the handler of its type; false when there is no such
     * action or handler, the handler is not ready for it or it fails.
     */
    public boolean executeAction(String taskId, String messageId, String actionId) {
        PushTaskBean task;
        ActionHandler handler = null;
        BaseAction found = null;
        synchronized (this) {
            task = tasks.get(taskId + "|" + messageId);
            if (task == null || actionId == null) {
                return false;
            }
            for (BaseAction action : task.getActionChains()) {
                if (actionId.equals(action.getActionId())) {
                    found = action;
                    handler = handlers.get(action.getType());
                    break;
                }
            }
        }
        if (handler == null || handler.prepareExecuteAction(task, found) != ActionPrepareState.success) {
            return false;
        }
        return handler.executeAction(task, found);
    }

    /**
     * Queues feedback code for the task; no push server is served, so it is kept and logged as "taskId|code".
     */
    public synchronized void sendFeedback(PushTaskBean bean, String code) {
        feedbacks.add(bean.getTaskId() + "|" + code);
        com.igexin.b.a.c.a.b("ActionManager|feedback " + code + " for task " + bean.getTaskId()
                + ", message " + bean.getMessageId() + ", app " + bean.getAppid());
    }

    public synchronized List<String> getFeedbacks() {
        return new ArrayList<String>(feedbacks);
    }
}
