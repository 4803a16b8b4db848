package com.albelio.filepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void smoke() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File dir = org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        System.out.println(dir + " vs " + Environment.getExternalStorageDirectory());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.pdf"))) { out.write(new byte[100]); }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("maxCount", 2)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
        System.out.println("targetSdk " + activity.getApplicationInfo().targetSdkVersion);
    }
}
