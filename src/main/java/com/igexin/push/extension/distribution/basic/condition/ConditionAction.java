/*
 * Turns a condition action's JSON text into a ConditionAction whose conditions, matched id and
 * unmatched id are then read through the getters; parse is the only place these fields get set.
 */
package com.igexin.push.extension.distribution.basic.condition;

import android.text.TextUtils;

import com.igexin.push.core.bean.BaseAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the action "matched" when all "conditions" hold, else the action "unmatched", e.g.
 * {"actionid":"1","type":"condition","conditions":[{"type":"V","value":"20","compare":-1}],"matched":"2","unmatched":"3"}
 */
public class ConditionAction extends BaseAction {
   private ConditionValue[] conditions;
   private String matchedActionId;
   private String unmatchedActionId;

   /**
    * Returns null for null or empty text; actionid, type, matched and unmatched are optional, but
    * conditions is required.
    */
   public static ConditionAction parse(String json) throws JSONException {
      ConditionAction result = null;
      if (!TextUtils.isEmpty(json)) {
         ConditionAction action = new ConditionAction();
         JSONObject object = new JSONObject(json);
         if (object.has("actionid")) {
            action.setActionId(object.getString("actionid"));
         }

         if (object.has("type")) {
            action.setType(object.getString("type"));
         }

         // A missing conditions array throws JSONException here, so no half-built action is
         // returned.
         JSONArray array = object.getJSONArray("conditions");
         action.conditions = new ConditionValue[array.length()];
         for (int i = 0; i < array.length(); ++i) {
            JSONObject condition = array.getJSONObject(i);
            // A type other than A, V or S makes valueOf throw IllegalArgumentException, which the
            // throws clause does not declare.
            action.conditions[i] = new ConditionValue(ConditionType.valueOf(condition.getString("type")),
                  condition.getString("value"), condition.getInt("compare"));
         }

         if (object.has("matched")) {
            action.matchedActionId = object.getString("matched");
         }

         // Absent matched or unmatched keys leave those ids null.
         if (object.has("unmatched")) {
            action.unmatchedActionId = object.getString("unmatched");
         }

         result = action;
      }

      return result;
   }

   public ConditionValue[] getConditions() {
      return conditions;
   }

   public String getMatchedActionId() {
      return matchedActionId;
   }

   public String getUnmatchedActionId() {
      return unmatchedActionId;
   }
}
