// Stand-in for the push SDK core's action of a push task (com.igexin.push.core.bean.BaseAction); the push
// core is not served.
package com.igexin.push.core.bean;

public class BaseAction {
    private String actionId;
    private String type;
    private String doActionId;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** the action run after this one */
    public String getDoActionId() {
        return doActionId;
    }

    public void setDoActionId(String doActionId) {
        this.doActionId = doActionId;
    }
}
