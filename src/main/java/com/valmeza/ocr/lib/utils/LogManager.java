/*
 * Writes each recognition's business id (token) to the log through MyLog.info, but only after init
 * has been called with enable set to true.
 */
package com.valmeza.ocr.lib.utils;

import android.content.Context;

/**
 * 开启后，把每次识别的业务 id（token）写入日志
 */
public class LogManager {
    private static boolean enabled;

    public static void init(Context context, boolean enable) {
        enabled = enable;
    }

    public static void setBusinessId(String businessId) {
        if (enabled) {
            MyLog.info("businessId: " + businessId);
        }
    }
}
