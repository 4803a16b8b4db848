/*
 * Returns a media store Uri for an image file, reusing the row whose stored path equals the file's
 * absolute path or adding a new one. Before Android 10 the new row just records the path. From
 * Android 10 on, a row is created by display name and the file's bytes are copied into it, so that
 * Uri points to a copy rather than to the original file.
 */
package com.albelio.filepicker.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareUtil {

    /**
     * 图片在媒体库中的 content uri：按路径查找，尚未收录时加入媒体库
     */
    public static Uri getImageContentUri(Context context, File imageFile) throws IOException {
        String filePath = imageFile.getAbsolutePath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
        }
        // An image that is neither in the media store nor on disk gives null rather than a new
        // row.
        if (!imageFile.exists()) {
            return null;
        }
        ContentValues values = new ContentValues();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATA, filePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // 分区存储下不能写入 _data，新建媒体条目后写入图片内容
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (InputStream in = new FileInputStream(imageFile);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks; both streams close through try-with-resources even when a
            // write fails.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return uri;
    }
}
