/*
 * Builds an action from JSON that can name a follow-up action in its do field.
 */
package com.igexin.push.extension.distribution.basic.home;

import android.text.TextUtils;

import com.igexin.push.core.bean.BaseAction;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAction extends BaseAction {
   public static HomeAction parse(String json) throws JSONException {
      HomeAction result = null;
      // Null or empty input returns null, and malformed JSON throws JSONException. Every key is
      // optional, so absent keys leave their fields unset.
      if (!TextUtils.isEmpty(json)) {
         HomeAction action = new HomeAction();
         JSONObject object = new JSONObject(json);
         if (object.has("actionid")) {
            action.setActionId(object.getString("actionid"));
         }

         if (object.has("type")) {
            action.setType(object.getString("type"));
         }

         result = action;
         if (object.has("do")) {
            action.setDoActionId(object.getString("do"));
         }
      }

      return result;
   }
}
