/*
 * Decides whether a push action's conditions hold on this device and then hands control to one of
 * two follow-up actions. The action manager first calls parseAction to build a ConditionAction
 * from JSON, then executeAction. executeAction evaluates the conditions through meetsConditions
 * and dispatches the matched or unmatched action id back through ActionManager. Conditions are
 * combined with AND. Version strings are compared either by the local weighted sum in
 * compareVersion or by VersionUtil.
 */
package com.igexin.push.extension.distribution.basic.condition;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.igexin.push.core.ActionPrepareState;
import com.igexin.push.core.CoreState;
import com.igexin.push.core.action.ActionManager;
import com.igexin.push.core.action.handler.ActionHandler;
import com.igexin.push.core.bean.BaseAction;
import com.igexin.push.core.bean.PushTaskBean;
import com.igexin.push.extension.distribution.basic.util.VersionUtil;

import org.json.JSONObject;

public class ConditionHandler implements ActionHandler {
   // Each dotted part is weighted by a power of 100, the first part by 100^3.
   private int compareVersion(String first, String second) {
      // Parts are split on literal dots. A part that is not a whole number makes Long.parseLong
      // throw NumberFormatException, which executeAction turns into a false result.
      String[] firstParts = first.split("\\.");
      String[] secondParts = second.split("\\.");

      long firstValue = 0L;
      long secondValue = 0L;
      for (int i = 0; i < firstParts.length; ++i) {
         long weight = 1L;

         // The exponent is 3 minus the index, so the fourth part and any later parts get weight 1.
         // For example, "7.1.2" sums to 7*1,000,000 + 1*10,000 + 2*100 = 7,010,200, while "7.1"
         // gives 7,010,000, so the longer string compares greater.
         for (int j = 0; j < 3 - i; ++j) {
            weight *= 100L;
         }

         firstValue += Long.parseLong(firstParts[i]) * weight;
      }

      for (int i = 0; i < secondParts.length; ++i) {
         long weight = 1L;

         for (int j = 0; j < 3 - i; ++j) {
            weight *= 100L;
         }

         secondValue += Long.parseLong(secondParts[i]) * weight;
      }

      // The result is only ever 1, 0 or -1, which are the values meetsConditions checks against
      // each compare mode.
      int result;
      if (firstValue > secondValue) {
         result = 1;
      } else if (firstValue == secondValue) {
         result = 0;
      } else {
         result = -1;
      }

      return result;
   }

   private boolean meetsConditions(ConditionAction action) throws PackageManager.NameNotFoundException {
      ConditionValue[] conditions = action.getConditions();
      // A missing or empty condition list counts as not met, so the unmatched action runs.
      if (conditions == null || conditions.length <= 0) {
         return false;
      }

      // Every condition must pass, and the first failing one returns false at once. Types other
      // than the three checked here are skipped, so they never block a match.
      for (int i = 0; i < conditions.length; ++i) {
         ConditionValue condition = conditions[i];
         if (condition.getType() == ConditionType.A) {
            int compared = compareVersion(Build.VERSION.RELEASE, condition.getValue());
            // Mode 0 needs the two values to be equal. Mode -1 needs the device value to be lower.
            // Any other mode accepts whatever the comparison gives.
            if (condition.getCompareMode() == 0) {
               if (compared != 0) {
                  return false;
               }
            } else if (condition.getCompareMode() == -1 && compared != -1) {
               return false;
            }
         } else if (condition.getType() == ConditionType.V) {
            // Reads this app's own versionCode. The lookup can throw NameNotFoundException, and a
            // non-numeric value makes parseInt throw; both end in false from executeAction.
            PackageInfo packageInfo = CoreState.context.getPackageManager().getPackageInfo(CoreState.context.getPackageName(), 0);
            int expected = Integer.parseInt(condition.getValue());
            int versionCode = packageInfo.versionCode;
            if (condition.getCompareMode() == 0) {
               if (versionCode != expected) {
                  return false;
               }
            } else if (condition.getCompareMode() == -1 && versionCode >= expected) {
               return false;
            }
         } else if (condition.getType() == ConditionType.S) {
            // Compares a fixed version string with the condition value through VersionUtil rather
            // than compareVersion, using the same mode rules.
            int compared = VersionUtil.compare("2.10.3.5", condition.getValue());
            if (condition.getCompareMode() == 0) {
               if (compared != 0) {
                  return false;
               }
            } else if (condition.getCompareMode() == -1 && compared != -1) {
               return false;
            }
         }
      }

      return true;
   }

   @Override
   public ActionPrepareState prepareExecuteAction(PushTaskBean bean, BaseAction action) {
      return ActionPrepareState.success;
   }

   @Override
   public BaseAction parseAction(JSONObject object) {
      try {
         return ConditionAction.parse(object.toString());
      } catch (Exception e) {
         return null;
      }
   }

   @Override
   public boolean executeAction(PushTaskBean bean, BaseAction action) {
      if (action != null) {
         ConditionAction conditionAction;
         boolean matched;
         String taskId;
         String messageId;
         try {
            conditionAction = (ConditionAction)action;
            taskId = bean.getTaskId();
            messageId = bean.getMessageId();
            // A failed cast or an exception during evaluation returns false before any follow-up
            // action is dispatched.
            matched = this.meetsConditions(conditionAction);
         } catch (Exception e) {
            return false;
         }

         try {
            ActionManager manager;
            String nextActionId;
            if (matched) {
               manager = ActionManager.getInstance();
               nextActionId = conditionAction.getMatchedActionId();
            } else {
               manager = ActionManager.getInstance();
               nextActionId = conditionAction.getUnmatchedActionId();
            }

            // The match outcome is returned whether or not dispatching the next action succeeds.
            manager.executeAction(taskId, messageId, nextActionId);
         } catch (Exception e) {
            return matched;
         }

         return matched;
      } else {
         return false;
      }
   }
}
