/*
 * Copies files into the app's external cache directory, from either a filesystem path or a content
 * Uri read through the ContentResolver. Each copyFileToCache variant builds a target path from the
 * cache directory and a bare file name, adds a millisecond timestamp prefix when that name is
 * already taken, then hands the copy to one of the two copyFile overloads. Failures never throw to
 * the caller: copyFile returns false and the cache methods return an empty string instead of a
 * path. The class holds no state, so the methods can be called in any order.
 */
package com.albelio.filepicker.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

public class FileUtil {
    /**
     * 通用拷贝文件
     */
    public static boolean copyFile(String oldPath, String newPath) {
        // Holds the byte count of each read; the loop stops when read returns -1 at end of stream.
        int byteread;
        try {
            File oldFile = new File(oldPath);
            // The source is checked in order for existence, being a regular file and being
            // readable, and each failure returns before the output stream is opened, so newPath is
            // not created or truncated.
            if (!oldFile.exists()) {
                Log.e("--Method--", "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Log.e("--Method--", "copyFile:  oldFile not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Log.e("--Method--", "copyFile:  oldFile cannot read.");
                return false;
            }

            // try-with-resources closes both streams even when a read or write throws, and the
            // outer catch then turns the exception into false.
            try (FileInputStream inStream = new FileInputStream(oldPath);
                 FileOutputStream fs = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[1024];
                // Copies in 1024-byte chunks: a 2500-byte file takes reads of 1024, 1024 and 452
                // bytes, then -1.
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 拷贝文件
     */
    public static boolean copyFile(Context context, Uri oldFileUri, String newPath) {
        int byteread;
        try {
            // Reading through the ContentResolver lets content Uris be copied without a filesystem
            // path; nothing is checked beforehand, so any open or read error ends in the catch and
            // returns false.
            try (InputStream inStream = context.getContentResolver().openInputStream(oldFileUri);
                 FileOutputStream fs = new FileOutputStream(newPath)) {
                byte[] buffer = new byte[1024];
                while ((byteread = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将本地文件拷贝至缓存中
     *
     * @param filePath : 文件路径
     */
    public static String copyFileToCache(Context context, String filePath) {
        File cacheDir = context.getExternalCacheDir();
        File file = new File(filePath);
        // Only the last path segment is kept, so "/x/y/photo.jpg" becomes the cache directory plus
        // "/photo.jpg".
        String cacheFilePath = cacheDir.getAbsolutePath() + "/" + file.getName();
        //存在该名称文件的话，为防覆盖重名命名
        if (new File(cacheFilePath).exists()) {
            // The name becomes "<millis>-photo.jpg"; that prefixed name is not checked again
            // before copying.
            long date = new Date().getTime();
            cacheFilePath = cacheDir.getAbsolutePath() + "/" + date + "-" + file.getName();
        }
        if (FileUtil.copyFile(filePath, cacheFilePath)) {
            return cacheFilePath;
        }
        // An empty string, not null, tells the caller the copy failed.
        return "";
    }

    /**
     * 将URI文件拷贝至缓存中
     *
     * @param filePath : 文件路径
     * @param uri      : 文件uri
     */
    public static String copyFileToCache(Context context, String filePath, Uri uri) {
        File cacheDir = context.getExternalCacheDir();
        // filePath supplies only the name of the cache file; the bytes come from uri.
        File file = new File(filePath);
        String cacheFilePath = cacheDir.getAbsolutePath() + "/" + file.getName();
        //存在该名称文件的话，为防覆盖重名命名
        if (new File(cacheFilePath).exists()) {
            long date = new Date().getTime();
            cacheFilePath = cacheDir.getAbsolutePath() + "/" + date + "-" + file.getName();
        }
        if (FileUtil.copyFile(context, uri, cacheFilePath)) {
            return cacheFilePath;
        }
        return "";
    }

    /**
     * 将URI文件拷贝至缓存中
     *
     * @param fileName : 文件名称
     * @param uri      : 文件uri
     */
    public static String copyFileToCache2(Context context, String fileName, Uri uri) {
        File cacheDir = context.getExternalCacheDir();
        // Strips any directory parts from the caller's name, so "a/b.jpg" becomes "b.jpg" and the
        // file lands directly in the cache directory.
        fileName = baseName(fileName);
        String cacheFilePath = cacheDir.getAbsolutePath() + "/" + fileName;
        //存在该名称文件的话，为防覆盖重名命名
        if (new File(cacheFilePath).exists()) {
            long date = new Date().getTime();
            cacheFilePath = cacheDir.getAbsolutePath() + "/" + date + "-" + fileName;
        }
        if (FileUtil.copyFile(context, uri, cacheFilePath)) {
            return cacheFilePath;
        }
        return "";
    }

    /**
     * 将URI文件拷贝至缓存中
     *
     * @param uri     : 文件uri
     */
    public static String copyFileToCache3(Context context, Uri uri) {
        File cacheDir = context.getExternalCacheDir();
        //获取文件名称
        DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
        // The name comes from the document's own metadata rather than from the caller.
        String fileName = baseName(documentFile.getName());

        String cacheFilePath = cacheDir.getAbsolutePath() + "/" + fileName;
        //存在该名称文件的话，为防覆盖重名命名
        if (new File(cacheFilePath).exists()) {
            long date = new Date().getTime();
            cacheFilePath = cacheDir.getAbsolutePath() + "/" + date + "-" + fileName;
        }
        if (FileUtil.copyFile(context, uri, cacheFilePath)) {
            return cacheFilePath;
        }
        return "";
    }

    /**
     * 仅保留文件名中的最后一级名称
     */
    private static String baseName(String name) {
        // A null name passes through as null instead of being turned into a File.
        return name == null ? null : new File(name).getName();
    }
}
