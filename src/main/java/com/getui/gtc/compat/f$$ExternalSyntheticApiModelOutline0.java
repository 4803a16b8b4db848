/*
 * Static one-line helpers forward to Android platform APIs. They cover permission checks and
 * requests on a MainActivity or PermissionFragment, building NotificationChannel, ExifInterface
 * and KeyGenParameterSpec.Builder objects, and setting the preferred colour space for a bitmap
 * decode. Every overload is named m, keeps no state and only delegates, returning or throwing
 * whatever the platform call does.
 */
package com.getui.gtc.compat;

import android.app.NotificationChannel;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.security.keystore.KeyGenParameterSpec;

import com.albelio.filepicker.MainActivity;
import com.hjq.permissions.PermissionFragment;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public final class f$$ExternalSyntheticApiModelOutline0 {
    public static int m(MainActivity mainActivity, String permission) {
        return mainActivity.checkSelfPermission(permission);
    }
    public static NotificationChannel m(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
    /**
     * An IOException raised while reading EXIF data from the descriptor is passed on to the
     * caller, not caught here.
     */
    public static ExifInterface m(FileDescriptor fileDescriptor) throws IOException {
        return new ExifInterface(fileDescriptor);
    }
    public static ExifInterface m(InputStream inputStream) throws IOException {
        return new ExifInterface(inputStream);
    }
    public static KeyGenParameterSpec.Builder m(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }
    public static void m() {}
    public static void m(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }
    /**
     * The grant result does not come back as a return value; the platform reports it later through
     * the activity's permission callback with this requestCode.
     */
    public static void m(MainActivity mainActivity, String[] permissions, int requestCode) {
        mainActivity.requestPermissions(permissions, requestCode);
    }
    public static void m(PermissionFragment permissionFragment, String[] permissions, int requestCode) {
        permissionFragment.requestPermissions(permissions, requestCode);
    }
}
