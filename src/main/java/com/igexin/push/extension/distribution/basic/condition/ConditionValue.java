package com.igexin.push.extension.distribution.basic.condition;

/**
 * One condition: the device's value of type compared with value; compare mode 0 asks for equal, -1 for less.
 */
public class ConditionValue {
   private final ConditionType type;
   private final String value;
   private final int compareMode;

   public ConditionValue(ConditionType type, String value, int compareMode) {
      this.type = type;
      this.value = value;
      this.compareMode = compareMode;
   }

   public ConditionType getType() {
      return type;
   }

   public String getValue() {
      return value;
   }

   public int getCompareMode() {
      return compareMode;
   }
}
