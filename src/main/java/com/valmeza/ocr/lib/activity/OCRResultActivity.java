/*
 * Base of the picture screens. start stores the callback and launches the subclass, and onCreate
 * opens the camera or gallery through createPictureIntent. onActivityResult reads the image from
 * getPictureUri, Base64-encodes it and ends through finishWith, which closes the screen and calls
 * the stored callback once.
 */
package com.valmeza.ocr.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;
import com.valmeza.ocr.lib.utils.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 打开系统的相机或相册取一张图片，以 Base64 放在结果的 image 中交给回调；取消或失败时回调 onError
 */
abstract class OCRResultActivity extends Activity {
    private static final int REQUEST_CODE = 100;
    // 回调无法放进 Intent，启动页面前暂存于此
    private static OCRCallback pendingCallback;

    static void start(Context context, Intent intent, OCRCallback callback) {
        // Static, so only one request can be pending; a second start before the first ends
        // replaces the callback, and the first request never hears back.
        pendingCallback = callback;
        // OCRManager 持有的是 application context
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开相机或相册的 Intent
     */
    protected abstract Intent createPictureIntent();

    /**
     * 取回的图片
     */
    protected abstract Uri getPictureUri(Intent data);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-null state means the screen was recreated while the camera or gallery was open.
        // Launching again would open a second picker, so only the first creation launches.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(createPictureIntent(), REQUEST_CODE);
            } catch (Exception e) {
                finishWith(null, e.toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // Any code but RESULT_OK, a back press included, is reported as a cancel.
        if (resultCode != RESULT_OK) {
            finishWith(null, "取消");
            return;
        }
        // The whole image is held in memory and encoded without line breaks; every 3 bytes become
        // 4 characters, so a 3 MB photo gives about 4 MB of text.
        try (InputStream in = getContentResolver().openInputStream(getPictureUri(data))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            finishWith(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP), null);
        } catch (Exception e) {
            finishWith(null, e.toString());
        }
    }

    private void finishWith(String image, String errorMsg) {
        // The field is cleared before the callback runs, so a later finishWith finds null and
        // calls nothing.
        OCRCallback callback = pendingCallback;
        pendingCallback = null;
        finish();
        if (callback == null) {
            return;
        }
        if (image != null) {
            callback.onSuccess(new OcrResult("0000", "success", image));
        } else {
            MyLog.error(errorMsg);
            callback.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), errorMsg));
        }
    }
}
