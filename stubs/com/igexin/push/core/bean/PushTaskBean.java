// Stand-in for the push SDK core's push task (com.igexin.push.core.bean.PushTaskBean); the push core is not
// served.
package com.igexin.push.core.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A push message's task: who it is for and the chain of actions it runs.
 */
public class PushTaskBean {
    private String appid;
    private String appKey;
    private String messageId;
    private String taskId;
    private String msgAddress;
    private final List<BaseAction> actionChains = new ArrayList<BaseAction>();

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setMsgAddress(String msgAddress) {
        this.msgAddress = msgAddress;
    }

    public List<BaseAction> getActionChains() {
        return actionChains;
    }
}
