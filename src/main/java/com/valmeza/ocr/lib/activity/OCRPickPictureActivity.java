/*
 * Gallery variant of OCRResultActivity: the gallery is asked for an image, and the Uri of the
 * picked item comes back in the result intent.
 */
package com.valmeza.ocr.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.valmeza.ocr.lib.callback.OCRCallback;

/**
 * 从系统相册选一张图片
 */
public class OCRPickPictureActivity extends OCRResultActivity {

    public static void navToActivity(Context context, OCRCallback callback) {
        start(context, new Intent(context, OCRPickPictureActivity.class), callback);
    }

    @Override
    protected Intent createPictureIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    @Override
    protected Uri getPictureUri(Intent data) {
        // A result without an intent throws here, and the base class turns that into onError.
        return data.getData();
    }
}
