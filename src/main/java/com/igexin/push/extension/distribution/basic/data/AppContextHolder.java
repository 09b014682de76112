package com.igexin.push.extension.distribution.basic.data;

/**
 * Where the extension keeps its files, set when it is loaded.
 */
public class AppContextHolder {
   /** folder of the downloaded images, ending with a separator */
   public static String rootPath;
}
