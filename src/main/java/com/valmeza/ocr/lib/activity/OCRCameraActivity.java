/*
 * Camera variant of OCRResultActivity: it asks the camera app to write the photo into one cache
 * file shared through a FileProvider, and reads the same file back after the result.
 */
package com.valmeza.ocr.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.utils.MyLog;

import java.io.File;

/**
 * 用系统相机拍一张原图
 */
public class OCRCameraActivity extends OCRResultActivity {
    private static final String EXTRA_OCR_TYPE = "ocrType";

    public static void navToCameraActivity(Context context, int ocrType, OCRCallback callback) {
        Intent intent = new Intent(context, OCRCameraActivity.class);
        intent.putExtra(EXTRA_OCR_TYPE, ocrType);
        start(context, intent, callback);
    }

    @Override
    protected Intent createPictureIntent() {
        MyLog.info("打开相机, ocrType: " + getIntent().getIntExtra(EXTRA_OCR_TYPE, 0));
        // EXTRA_OUTPUT makes the camera save to the given Uri, and the flags let the camera app
        // write to and read that content Uri.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, getPictureUri(null))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * 相机把照片写入缓存目录中的这个文件
     */
    @Override
    protected Uri getPictureUri(Intent data) {
        // The path is fixed, so each photo replaces the last one. The result intent is ignored
        // because the camera writes to this file rather than returning a Uri.
        File picture = new File(getCacheDir(), "ocr/camera.jpg");
        picture.getParentFile().mkdirs();
        // The authority has to match a FileProvider declared for this package, or getUriForFile
        // throws and the base class reports that through onError.
        return FileProvider.getUriForFile(this, getPackageName() + ".ocr.fileprovider", picture);
    }
}
