/*
 * Sends info and error messages to logcat under one tag and also appends each one, prefixed "I "
 * or "E " and ended by a newline, to a static buffer that resetLogBuffer empties between
 * recognitions.
 */
package com.valmeza.ocr.lib.utils;

import android.content.Context;
import android.util.Log;

/**
 * 写 logcat，同时把本次识别的日志记在缓冲区中
 */
public class MyLog {
    private static final StringBuffer LOG_BUFFER = new StringBuffer();
    private static String tag = "OCR";

    public static void init(Context context) {
        // Until init runs, the tag stays "OCR"; afterwards it becomes "OCR-" followed by the app's
        // package name.
        tag = "OCR-" + context.getPackageName();
    }

    public static void resetLogBuffer() {
        LOG_BUFFER.setLength(0);
    }

    public static void info(String msg) {
        Log.i(tag, msg);
        LOG_BUFFER.append("I ").append(msg).append('\n');
    }

    public static void error(String msg) {
        Log.e(tag, msg);
        LOG_BUFFER.append("E ").append(msg).append('\n');
    }
}
