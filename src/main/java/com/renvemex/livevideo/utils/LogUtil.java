/*
 * Prints tag-prefixed messages to standard output while the shared isLog switch is on.
 */
package com.renvemex.livevideo.utils;

public class LogUtil
{
  public static final String TAG = "NET_Log";
  public static boolean isLog = true;
  
  public static void Log(String tag, String message)
  {
    if (isLog) {
      System.out.println(tag + "/" + message);
    }
  }
}
