/*
 * Runs one picture request against a local HTTP service. The OCRManager call starts an activity
 * that the test builds as the pick screen, and the test answers that screen's gallery request with
 * a copied image file. It then blocks until a callback reports the result, and stops the service.
 */
package com.valmeza.ocr.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.valmeza.ocr.lib.activity.OCRPickPictureActivity;
import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.OcrResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;

import ocrcloud.OcrCloudStandIn;

/**
 * An app that calls the OCR library, under Robolectric: OCRManager pointed at the stand-in service,
 * a picture of printed words picked from the gallery, the result printed.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrExample {

    @Test
    public void run() throws Exception {
        OcrCloudStandIn service = new OcrCloudStandIn(0);
        // The URL carries the port the local service reports, so the test needs no fixed port.
        System.setProperty("ocr.ali.url", "http://localhost:" + service.getPort() + "/ocr/verification");
        Application app = RuntimeEnvironment.getApplication();
        // The callback can come after run() has moved on, so the latch holds the test at await()
        // until one of the two callbacks has printed.
        CountDownLatch done = new CountDownLatch(1);

        new OCRManager(app).processOcr(1, "example-token", 1, new OCRCallback() {
            @Override
            public void onSuccess(OcrResult ocrResult) {
                print("onSuccess", ocrResult);
            }

            @Override
            public void onError(OcrResult ocrResult) {
                print("onError", ocrResult);
            }

            private void print(String how, OcrResult ocrResult) {
                // The Base64 image is swapped for its length before printing, so a 4000-character
                // image prints as "4000 Base64 characters"; a null image stays null.
                ocrResult.setImage(ocrResult.getImage() == null ? null : ocrResult.getImage().length() + " Base64 characters");
                System.out.println(how + ": " + JSON.toJSONString(ocrResult));
                done.countDown();
            }
        });

        // The gallery app answers with the picture that the user picked.
        OCRPickPictureActivity screen = Robolectric.buildActivity(OCRPickPictureActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The gallery answer needs a real file behind its Uri, so the resource image is copied
        // into the app's external files directory, replacing any earlier copy.
        File picture = new File(app.getExternalFilesDir(null), "words.png");
        try (InputStream in = getClass().getResourceAsStream("/words.png")) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        done.await();
        service.stop();
    }
}
