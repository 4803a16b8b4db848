/*
 * Drives the file picker end to end on a simulated device. It prepares external storage holding
 * one PDF with storage access granted, then creates a host page whose module opens the picker. It
 * plays the user's pick on the picker screen and passes the picker's result back through the host.
 * Last, it asks the module to write a file from Base64 content. Both module calls share one
 * callback that prints whatever data it gets.
 */
package com.albelio.filepicker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * The uni-app host's part, under Robolectric: a page activity that gets the module with
 * mUniSDKInstance set and hands its results on; the calls print what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePickerModuleExample {

    /**
     * The module is not an activity, so the host sets its instance in onCreate, before any module
     * call. It also forwards every activity result and permission answer to the module; without a
     * forward the module never sees that answer.
     */
    public static class HostActivity extends Activity {
        final TestModule module = new TestModule();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            module.mUniSDKInstance = new UniSDKInstance(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            module.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Test
    public void run() throws Exception {
        // A device with a PDF on its storage, and storage access granted.
        ShadowEnvironment.addExternalDir("sdcard");
        Application app = RuntimeEnvironment.getApplication();
        // Grants the all-files access app-op for this app's uid and package, and the next line
        // adds the runtime read permission, so both kinds of storage check pass.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The file holds 2048 zero bytes at the storage root, where a recursive scan from
        // Environment.getExternalStorageDirectory() reaches it.
        Files.write(new File(Environment.getExternalStorageDirectory(), "contract.pdf").toPath(), new byte[2048]);

        // setup() runs create, start and resume, so onCreate has set mUniSDKInstance before
        // gotoFilePicker is called.
        HostActivity page = Robolectric.buildActivity(HostActivity.class).setup().get();
        UniJSCallback print = data -> System.out.println("callback: " + data);

        JSONObject pickerOptions = new JSONObject();
        pickerOptions.put("maxCount", 5);
        pickerOptions.put("showCompress", true);
        page.module.gotoFilePicker(pickerOptions, print);

        // The user ticks the file on the picker screen and confirms.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // Builds the picker from the very intent the page started for a result, so it sees the
        // options put above.
        MainActivity picker = Robolectric.buildActivity(MainActivity.class, started.intent).setup().get();
        RecyclerView list = null;
        // The list can still be empty after setup. Each pass sleeps 20 ms, runs pending
        // main-looper work and looks again, giving up after 1000 passes, about 20 seconds.
        for (int i = 0; i < 1000 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = picker.findViewById(R.id.rv);
        }
        list.getChildAt(0).performClick();
        picker.findViewById(R.id.btn).performClick();
        // Hands the picker's result code and intent to the page as the answer to the started
        // intent, which reaches the module through HostActivity.onActivityResult.
        shadowOf(page).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        JSONObject fileOptions = new JSONObject();
        fileOptions.put("b64", "SGVsbG8gZnJvbSB0aGUgcGFnZQ==");
        fileOptions.put("name", "hello.txt");
        page.module.b64ToFile(fileOptions, print);
    }
}
