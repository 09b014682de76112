// Stand-in for the push SDK core's answer to an action handler's prepare step
// (com.igexin.push.core.ActionPrepareState); the push core is not served.
package com.igexin.push.core;

public enum ActionPrepareState {
    /** the action may run now */
    success
}
