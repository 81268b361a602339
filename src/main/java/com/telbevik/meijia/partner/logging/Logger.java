/*
 * Writes app log lines to the Android log at ERROR level under a fixed tag. Each line is prefixed
 * with the calling file, method and line number, read from a fresh stack trace. A null argument or
 * a false enabled flag makes either call do nothing.
 */
package com.telbevik.meijia.partner.logging;

import android.util.Log;

/**
 * 统一日志入口
 */

public class Logger {
    private static String TAG = "app_mall";

    private static boolean enabled = true;
    public static void log(String msg) {
        if(msg==null){
            return;
        }
        if(!enabled)return;
        // Index 0 is this method, so index 1 is its caller.
        StackTraceElement e = new Throwable().getStackTrace()[1];
        String fullMessage = String.format("[%s][%s][%s]%s", e.getFileName(), e.getMethodName(), e.getLineNumber(), "\n"+msg);
        printChunked(Log.ERROR, TAG, fullMessage);
    }

    public static void logError(Throwable throwable) {
        if(throwable==null){
            return;
        }
        if(!enabled)return;
        StackTraceElement e = new Throwable().getStackTrace()[1];
        String err = String.format("%1$s\n%2$s", throwable.getMessage(), Log.getStackTraceString(throwable));
        String fullMessage = String.format("[%s][%s][%s]%s", e.getFileName(), e.getMethodName(), e.getLineNumber(), err);
        // Unlike log, the message is printed in one piece, without chunking.
        Log.println(Log.ERROR, TAG,fullMessage);
    }

    /**
     * Messages of up to 2500 chars print unchanged. Longer ones are cut into 2500-char pieces,
     * each prefixed "ExceedTheLimit：", so 6000 chars print as 2500, 2500 and 1000.
     */
    private static void printChunked(int level, String TAG, String originMessage) {
        long limit = 2500;
        if (originMessage.length() <= limit) {
            Log.println(level, TAG, originMessage);
        } else {
            while (true) {
                if (originMessage.length() > limit) {
                    String exceedLimitMessage = originMessage.substring(0, (int) limit);
                    originMessage = originMessage.substring((int) limit);
                    Log.println(level, TAG, "ExceedTheLimit： \n" + exceedLimitMessage);
                } else {
                    Log.println(level, TAG,"ExceedTheLimit： \n" + originMessage);
                    break;
                }
            }
        }
    }
}
