/*
 * Robolectric tests for the file-picking screen. setUp puts five small files on a shadow external
 * storage, and each test starts MainActivity, with or without storage permissions, then drives it
 * through dialogs, tabs, list taps and buttons. The list helper polls the main looper because the
 * pages find their files off the main thread, tap clicks a row and lets its effects run, and
 * confirm presses the confirm button and reads back the 1000 result code with its json extra.
 * Tests cover the settings round trip for all-files access, refused access, installs before
 * Android 6, tab switching, the optional compressed-files page, the selection limit, and the
 * system document picker, including a provider document that has to be copied into the cache.
 */
package com.albelio.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.albelio.filepicker.fragment.FileTypeListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private File storage;

    @Before
    public void setUp() throws Exception {
        // The device's external storage, which Environment.isExternalStorageManager looks at.
        ShadowEnvironment.addExternalDir("sdcard");
        // All-files access then follows the MANAGE_EXTERNAL_STORAGE grant, as on a device.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        storage = Environment.getExternalStorageDirectory();
        // Each file's content is its own relative path, so a.pdf holds 5 bytes and Download/b.pdf
        // 14; page 0 then shows the two pdfs, page 1 c.docx, and page 2 d.zip.
        for (String name : new String[]{"a.pdf", "Download/b.pdf", "Download/c.docx", "d.zip", "e.txt"}) {
            File file = new File(storage, name);
            // Needed for the Download entries; for files at the root the parent already exists and
            // mkdirs simply returns false.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), name.getBytes());
        }
    }

    private static void grant(String... permissions) {
        // Grants are made on the application, so they hold for every activity the test starts
        // after the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static MainActivity start(Intent intent) {
        // setup drives the activity to the resumed, visible state before returning, so anything it
        // does at start-up has already run.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static MainActivity startWithAccess(Intent intent) {
        // Both permissions are granted up front, which is the state the settings round-trip test
        // only reaches after its grant.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        return start(intent);
    }

    /** The page's list once its files are found off the main thread. */
    private static RecyclerView list(MainActivity activity, int page, int rows) throws InterruptedException {
        // Up to 1000 tries with a 10 ms sleep, about 10 seconds, idling the main looper each time
        // so results posted by the background search are delivered.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A ViewPager fragment adapter tags each page's fragment "android:switcher:<pager
            // id>:<position>", which is how one page is found here.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + page);
            RecyclerView rv = fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.rv);
            // Both the adapter count and the laid-out child count must equal rows, so a page still
            // loading or half drawn is not taken; a page with a different count never matches and
            // the loop runs out.
            if (rv != null && rv.getAdapter().getItemCount() == rows && rv.getChildCount() == rows) {
                return rv;
            }
            Thread.sleep(10);
        }
        fail("page " + page + " did not show " + rows + " files");
        // fail throws an AssertionError, so this return is never reached and only ends the method.
        return null;
    }

    private static void tap(RecyclerView rv, int row) {
        rv.getChildAt(row).performClick();
        // Idling after the click lets any toast or selection change it posted run before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FileTypeListFragment page(MainActivity activity, int page) {
        return (FileTypeListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + page);
    }

    private static JSONArray confirm(MainActivity activity) {
        activity.findViewById(R.id.btn).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // 1000 is the result code the screen sets when files are confirmed; the files come back as
        // a JSON array string.
        assertEquals(1000, shadow.getResultCode());
        assertTrue(activity.isFinishing());
        return JSON.parseArray(shadow.getResultIntent().getStringExtra("json"));
    }

    @Test
    public void storageAccessGoesThroughTheSettingsRoundTrip() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = start(new Intent());
        // With only READ_EXTERNAL_STORAGE granted, all-files access is missing, so the bottom bar
        // is hidden while the dialog asks for it.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_layout).getVisibility());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The settings page is opened for this app's own package.
        assertEquals(Uri.parse("package:com.tellafen.szq"), settings.getData());

        // The grant comes before the result, as the settings app would leave it, so the activity
        // finds access when the result arrives.
        grant(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
        // Page 0 holds a.pdf and Download/b.pdf, hence 2 rows.
        list(activity, 0, 2);
    }

    @Test
    public void refusedAccessStillBuildsTheListsWithoutTheBottomBar() throws Exception {
        MainActivity refused = start(new Intent());
        // With nothing granted, READ_EXTERNAL_STORAGE is asked for first.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by hand with request code 1000.
        refused.onRequestPermissionsResult(1000, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.GONE, refused.findViewById(R.id.bottom_layout).getVisibility());
        list(refused, 0, 2);

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Second case: read access granted but the all-files dialog turned down with its negative
        // button.
        MainActivity declined = start(new Intent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(View.GONE, declined.findViewById(R.id.bottom_layout).getVisibility());
        list(declined, 0, 2);
    }

    @Test
    public void beforeAndroid6AccessIsGrantedAtInstall() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT 22 makes the activity run as on Android 5.1, where permissions come with the
        // install; the field is static, so finally restores it or later tests would see the forced
        // value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            MainActivity activity = start(new Intent());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());
            list(activity, 0, 2);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void tabsSwitchPagesHighlightTheChosenOneAndClearTheLeftSelection() throws Exception {
        MainActivity activity = startWithAccess(new Intent());
        ViewPager vp = activity.findViewById(R.id.vp);
        // A pdf on page 0 is ticked first so that switching tabs can be shown to clear it.
        tap(list(activity, 0, 2), 0);
        assertEquals(1, page(activity, 0).getSelectedFileList().size());

        activity.findViewById(R.id.ll_2).performClick();
        assertEquals(1, vp.getCurrentItem());
        int blue = ContextCompat.getColor(activity, R.color.text_blue);
        assertEquals(blue, ((TextView) activity.findViewById(R.id.tv_2)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(activity, R.color.text_black), ((TextView) activity.findViewById(R.id.tv_1)).getCurrentTextColor());
        // The choice made on the first page is dropped on switching, so selections never carry
        // across pages.
        assertTrue(page(activity, 0).getSelectedFileList().isEmpty());
        // Page 1 lists only the one .docx file.
        assertEquals("c.docx", ((TextView) list(activity, 1, 1).getChildAt(0).findViewById(R.id.tv_item_file_list)).getText().toString());

        // Changing the page through the pager, not the tab, still highlights the matching third
        // label; page 2 shows only d.zip.
        vp.setCurrentItem(2);
        assertEquals(blue, ((TextView) activity.findViewById(R.id.tv_3)).getCurrentTextColor());
        list(activity, 2, 1);
    }

    @Test
    public void withoutCompressedFilesThereAreTwoPages() {
        MainActivity activity = startWithAccess(new Intent().putExtra("showCompress", false));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_3).getVisibility());
        // With showCompress false, the pager's adapter holds 2 pages instead of 3.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp)).getAdapter().getCount());
    }

    @Test
    public void confirmReturnsTheChosenFiles() throws Exception {
        MainActivity activity = startWithAccess(new Intent());
        RecyclerView rv = list(activity, 0, 2);
        tap(rv, 0);
        tap(rv, 1);
        JSONArray files = confirm(activity);
        assertEquals(2, files.size());
        JSONObject first = files.getJSONObject(0);
        assertTrue(first.getString("path").startsWith(storage.getAbsolutePath()));
        assertTrue(first.getString("name").endsWith(".pdf"));
        // a.pdf is 5 bytes and b.pdf 14, so "5B" pins the first entry to a.pdf and shows sizes are
        // given in bytes with a B suffix.
        assertEquals("5B", first.getString("size"));
        assertTrue(first.containsKey("date"));
    }

    @Test
    public void withNothingChosenTheScreenStaysAndBackClosesIt() {
        MainActivity activity = startWithAccess(new Intent());
        activity.findViewById(R.id.btn).performClick();
        assertEquals("至少选择一份文件文件", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Back closes the screen even with nothing chosen.
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noMoreThanMaxCountFilesCanBeTicked() throws Exception {
        MainActivity activity = startWithAccess(new Intent().putExtra("maxCount", 1));
        RecyclerView rv = list(activity, 0, 2);
        tap(rv, 0);
        tap(rv, 1);
        // The second tap is refused with a toast naming the limit, so confirm returns only the
        // first file.
        assertEquals("最多只能选择1个文件", ShadowToast.getTextOfLatestToast());
        assertEquals(1, confirm(activity).size());
    }

    @Test
    public void theSystemPickerReturnsThePickedDocument() {
        MainActivity activity = startWithAccess(new Intent());
        activity.findViewById(R.id.btn_sys).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Three MIME types are offered to the ACTION_OPEN_DOCUMENT picker.
        assertEquals(3, picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES).length);

        // An external-storage document whose URL-encoded id is primary:Download/b.pdf; the screen
        // is expected to map it to the real file under storage.
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fb.pdf");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The pick itself ends the screen with a result, so confirmed reads it without any button
        // press.
        JSONObject file = confirmed(activity);
        assertEquals(new File(storage, "Download/b.pdf").getAbsolutePath(), file.getString("path"));
        assertEquals("b.pdf", file.getString("name"));
        assertEquals(picked.toString(), file.getString("uri"));
    }

    @Test
    public void aPickedDocumentWithoutAPathIsCopiedToTheCache() throws Exception {
        Robolectric.setupContentProvider(FakeProvider.class, "test.documents");
        FakeProvider.file = new File(storage, "d.zip");
        // The provider serves d.zip's bytes under the display name report.pdf, and its URI carries
        // no external-storage document id a path could come from.
        FakeProvider.rows = uri -> {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"report.pdf"});
            return cursor;
        };
        MainActivity activity = startWithAccess(new Intent());
        activity.findViewById(R.id.btn_sys).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.documents/document/7")));

        File copy = new File(confirmed(activity).getString("path"));
        // The copy takes its name from DISPLAY_NAME rather than from the source file.
        assertEquals(new File(activity.getExternalCacheDir(), "report.pdf"), copy);
        // The copy holds d.zip's content, the five bytes "d.zip".
        assertEquals("d.zip", new String(Files.readAllBytes(copy.toPath())));
    }

    /**
     * Unlike confirm, it clicks nothing and checks only the result code, for flows where the pick
     * already ended the screen; it returns the first entry of the array.
     */
    private static JSONObject confirmed(MainActivity activity) {
        assertEquals(1000, shadowOf(activity).getResultCode());
        return JSON.parseArray(shadowOf(activity).getResultIntent().getStringExtra("json")).getJSONObject(0);
    }
}
