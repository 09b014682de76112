package com.igexin.push.extension.distribution.basic.data;

/**
 * The what of the messages the extension's handlers take.
 */
public class MessageCodes {
   /** obj is an Intent the extension receives */
   public static final int HANDLE_INTENT = 1;
   /** a download has started */
   public static final int DOWNLOAD_STARTED = 2;
}
