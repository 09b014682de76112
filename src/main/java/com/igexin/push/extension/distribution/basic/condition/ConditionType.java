package com.igexin.push.extension.distribution.basic.condition;

/**
 * What a condition of a ConditionAction compares.
 */
public enum ConditionType {
   /** the Android release, e.g. "9" or "8.1.0" */
   A,
   /** the app's version code */
   V,
   /** the extension's version */
   S
}
