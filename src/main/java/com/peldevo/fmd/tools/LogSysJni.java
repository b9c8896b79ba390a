/*
 * Loads the native logsys-jni library once, exposing its two native calls through static wrappers.
 */
package com.peldevo.fmd.tools;

public class LogSysJni {
    static {
        System.loadLibrary("logsys-jni");
    }

    public static native int stringFromJNI();
    public static native String Command(String msg);

    public static int test(){
        return stringFromJNI();
    }

    public static String myCmd() {
        return Command("pwd");
    }
}
