/*
 * Thin wrappers over android.util.Log at debug, error and info level, each taking either an
 * explicit tag or an object whose class name becomes the tag.
 */
package com.meltetro.lairunfish.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(Object owner, String msg) {
        // The tag is the owner's simple class name, which is empty for an anonymous class.
        Log.d(owner.getClass().getSimpleName(), msg);
    }

    public static void e(Object owner, String msg) {
        Log.e(owner.getClass().getSimpleName(), msg);
    }

    public static void i(Object owner, String msg) {
        Log.i(owner.getClass().getSimpleName(), msg);
    }
}
