/*
 * Both checks go through reflection, so they compile and run on any Android build. Any exception,
 * such as a missing class or method, turns into false or an empty string.
 */
package com.albelio.filepicker.utils;

import android.text.TextUtils;

/**
 * What a HarmonyOS device reports of itself; elsewhere false and an empty version.
 */
public class HarmonyUtils {

    public static boolean isHarmonyOs() {
        try {
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            // getOsBrand is called statically and its result compared ignoring case; a null brand
            // becomes "null" and gives false.
            Object brand = buildEx.getMethod("getOsBrand").invoke(buildEx);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Exception e) {
            return false;
        }
    }

    public static String getHarmonyVersion() {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Object version = systemProperties.getMethod("get", String.class).invoke(null, "hw_sc.build.platform.version");
            return TextUtils.isEmpty((String) version) ? "" : (String) version;
        } catch (Exception e) {
            return "";
        }
    }
}
