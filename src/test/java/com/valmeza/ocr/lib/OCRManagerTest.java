/*
 * Robolectric tests that run OCRManager.processOcr end to end. An OcrCloudStandIn server is
 * started once for the class, and both cloud services are pointed at it through system properties
 * set before any test runs. Each test answers the library's own camera or gallery screen with a
 * picture, as the outside app would. The Answer callback is a CompletableFuture, so a test blocks
 * in await until onSuccess or onError completes it, and its success flag tells the two apart.
 * Tests cover type 666 returning the raw picture, a cancelled camera, both service types reading
 * the words image, server errors, a literal app label and rejected arguments.
 */
package com.valmeza.ocr.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.valmeza.ocr.lib.activity.OCRCameraActivity;
import com.valmeza.ocr.lib.activity.OCRPickPictureActivity;
import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.OcrResult;
import com.valmeza.ocr.lib.constants.ServiceType;
import com.valmeza.ocr.lib.exception.OCREeception;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import ocrcloud.OcrCloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class OCRManagerTest {
    private static OcrCloudStandIn service;
    private static byte[] words;

    @BeforeClass
    public static void startService() throws Exception {
        service = new OcrCloudStandIn(0);
        System.setProperty("ocr.ali.url", "http://localhost:" + service.getPort() + "/ocr/verification");
        System.setProperty("ocr.esand.url", "http://localhost:" + service.getPort() + "/esand/ocr");
        try (InputStream in = OCRManagerTest.class.getResourceAsStream("/words.png")) {
            // The words image is read once and reused by every test.
            words = in.readAllBytes();
        }
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    /** What the callback gets: the result, and whether it came through onSuccess. */
    private static class Answer extends CompletableFuture<OcrResult> implements OCRCallback {
        /**
         * Set only by onSuccess, so a result that came through onError leaves it false.
         */
        boolean success;

        @Override
        public void onSuccess(OcrResult ocrResult) {
            success = true;
            // complete keeps only the first result; a later call to either method changes nothing.
            complete(ocrResult);
        }

        @Override
        public void onError(OcrResult ocrResult) {
            complete(ocrResult);
        }

        OcrResult await() throws Exception {
            // Waits at most 30 seconds, so a callback that never comes fails the test with a
            // TimeoutException instead of hanging.
            return get(30, TimeUnit.SECONDS);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The library's screen that OCRManager started, which in turn starts the camera or gallery app. */
    private static <T extends Activity> T screen(Class<T> type) {
        // OCRManager starts its screen from the application context, so the intent is found on the
        // application's shadow.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The screen is built from that same intent so it sees the extras OCRManager put on it.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The gallery app picks a file with these bytes. */
    private static void pick(byte[] picture) throws Exception {
        OCRPickPictureActivity screen = screen(OCRPickPictureActivity.class);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File file = new File(app().getExternalFilesDir(null), "picked.png");
        Files.write(file.toPath(), picture);
        // The picture is written to a real file and handed back as a file URI in the result data.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void theCameraPictureComesBackAsItIsForType666() throws Exception {
        Answer answer = new Answer();
        // Type 666 with a null token and source 0, which opens the camera screen.
        new OCRManager(app()).processOcr(666, null, 0, answer);
        OCRCameraActivity screen = screen(OCRCameraActivity.class);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the picture to the EXTRA_OUTPUT URI the screen passed to the camera app.
        try (OutputStream out = app().getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(words);
        }
        // RESULT_OK with no data, since the picture is already at EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // success is checked before await, so for type 666 the answer must already have arrived
        // during receiveResult.
        assertTrue(answer.success);
        assertArrayEquals(words, Base64.decode(answer.await().getImage(), Base64.DEFAULT));
    }

    @Test
    public void aCancelledCameraEndsInAnError() throws Exception {
        Answer answer = new Answer();
        new OCRManager(app()).processOcr(1, "token", 0, answer);
        OCRCameraActivity screen = screen(OCRCameraActivity.class);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // 1001 is the code for a cancelled camera, and also for the bad arguments tested below.
        assertEquals("1001", answer.await().getCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aGalleryPictureIsReadByTheAliCloudService() throws Exception {
        Answer answer = new Answer();
        // The one-argument constructor is the Ali cloud case; source 1 opens the gallery screen.
        new OCRManager(app()).processOcr(1, "token", 1, answer);
        pick(words);
        OcrResult result = answer.await();
        assertTrue(result.getMsg(), answer.success);
        assertEquals("0000", result.getCode());
        // On success, code 0000 comes with the recognised text in msg.
        assertEquals("HELLO WORLD", result.getMsg());
        assertArrayEquals(words, Base64.decode(result.getImage(), Base64.DEFAULT));
    }

    @Test
    public void aGalleryPictureIsReadByTheEsandCloudService() throws Exception {
        Answer answer = new Answer();
        new OCRManager(app(), ServiceType.ESAND_CLOUD).processOcr(2, "token", 1, answer);
        pick(words);
        OcrResult result = answer.await();
        assertTrue(result.getMsg(), answer.success);
        assertEquals("HELLO WORLD", result.getMsg());
    }

    @Test
    public void aServiceCodeOtherThan0000IsAServerError() throws Exception {
        for (ServiceType type : ServiceType.values()) {
            Answer answer = new Answer();
            new OCRManager(app(), type).processOcr(3, "token", 1, answer);
            pick("no picture".getBytes());
            OcrResult result = answer.await();
            assertEquals(type.name(), "1002", result.getCode());
            assertTrue(result.getMsg(), result.getMsg().contains("no text found"));
        }
    }

    @Test
    public void aReplyThatIsNotJsonIsAServerError() throws Exception {
        // The Ali URL is held in a static field and the Esand one in a system property, so each is
        // swapped its own way and both are restored in finally.
        String ali = ReflectionHelpers.getStaticField(OCRManager.class, "URL");
        String esand = System.getProperty("ocr.esand.url");
        // A page that is not the service: the stand-in answers 404 with an HTML body.
        ReflectionHelpers.setStaticField(OCRManager.class, "URL", "http://localhost:" + service.getPort() + "/none");
        System.setProperty("ocr.esand.url", "http://localhost:" + service.getPort() + "/none");
        try {
            for (ServiceType type : ServiceType.values()) {
                Answer answer = new Answer();
                new OCRManager(app(), type).processOcr(3, "token", 1, answer);
                pick(words);
                assertEquals(type.name(), "1002", answer.await().getCode());
            }
        } finally {
            ReflectionHelpers.setStaticField(OCRManager.class, "URL", ali);
            System.setProperty("ocr.esand.url", esand);
        }
    }

    @Test
    public void aLiteralAppLabelIsTakenAsTheAppName() throws Exception {
        ApplicationInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
        info.labelRes = 0;
        // labelRes 0 with a nonLocalizedLabel makes the app label a literal string instead of a
        // resource; the test passes if the gallery screen still starts.
        info.nonLocalizedLabel = "Host";
        new OCRManager(app()).processOcr(666, null, 1, new Answer());
        screen(OCRPickPictureActivity.class);
    }

    @Test
    public void wrongInputEndsBeforeAnyPicture() throws Exception {
        OCRManager manager = new OCRManager(app());
        // A null callback returns without throwing.
        manager.processOcr(1, "token", 0, null);
        // Each row breaks one rule: type 5, an empty token, a null token with type 1 (type 666
        // allows null), and source 2.
        for (Object[] call : new Object[][]{{5, "token", 0}, {1, "", 0}, {1, null, 1}, {1, "token", 2}}) {
            Answer answer = new Answer();
            manager.processOcr((Integer) call[0], (String) call[1], (Integer) call[2], answer);
            assertEquals("1001", answer.await().getCode());
        }
        // None of the rejected calls started a screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
        try {
            // A null context is refused at construction with an OCREeception.
            new OCRManager(null);
            fail();
        } catch (OCREeception expected) {
        }
    }
}
