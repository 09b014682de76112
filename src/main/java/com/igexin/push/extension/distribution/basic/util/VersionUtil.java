package com.igexin.push.extension.distribution.basic.util;

public class VersionUtil {
   /**
    * Compares dotted versions part by part as numbers, a missing part counting as 0: -1, 0 or 1.
    */
   public static int compare(String first, String second) {
      String[] firstParts = first.split("\\.");
      String[] secondParts = second.split("\\.");
      for (int i = 0; i < Math.max(firstParts.length, secondParts.length); ++i) {
         long firstValue = i < firstParts.length ? Long.parseLong(firstParts[i]) : 0L;
         long secondValue = i < secondParts.length ? Long.parseLong(secondParts[i]) : 0L;
         if (firstValue != secondValue) {
            return firstValue > secondValue ? 1 : -1;
         }
      }

      return 0;
   }
}
