/*
 * Robolectric tests for TestModule. setUp gives the module a bare activity as host, and each test
 * calls one module method with a JSONObject of options and a callback that appends every answer to
 * the answers list. The test then plays the started app's part: answer takes the intent started
 * for a result and passes its request code, result code and data to onActivityResult, and
 * chooserTarget unwraps a share chooser. Permission results are passed to the module by hand as
 * well. Covered are the picker screen, the system picker, contact picking behind READ_CONTACTS, a
 * dialog, text and image sharing, and base64 writes confined to one folder.
 */
package com.albelio.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.dcloud.feature.uniapp.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class TestModuleTest {
    private Activity page;
    private TestModule module;
    private final List<Object> answers = new ArrayList<>();

    /** The host: the module gets the page's activity and answers through the callback. */
    @Before
    public void setUp() {
        // A bare Activity is host; its shadow records every intent the module starts and every
        // permission it requests.
        page = Robolectric.buildActivity(Activity.class).setup().get();
        module = new TestModule();
        // The module is handed its host by setting the field directly, with no SDK start-up.
        module.mUniSDKInstance = new UniSDKInstance(page);
    }

    private static JSONObject options(Object... keysAndValues) {
        JSONObject options = new JSONObject();
        // Keys and values alternate, so ("maxCount", 3) gives {"maxCount":3}; an odd number of
        // arguments throws ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            options.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return options;
    }

    /** The activity started for a result, answered as the started app would and handed on to the module. */
    private ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The started intent's own request code is passed back, so the module can match the answer
        // to its request.
        module.onActivityResult(started.requestCode, resultCode, data);
        return started;
    }

    private Intent chooserTarget() {
        // Sharing starts a chooser without asking for a result; the intent wrapped inside it is
        // what the tests inspect.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void gotoFilePickerOpensTheScreenAndReturnsTheChosenFiles() {
        module.gotoFilePicker(options("maxCount", 3, "showCompress", true), answers::add);
        String chosen = "[{\"path\":\"/sdcard/a.pdf\",\"name\":\"a.pdf\"}]";
        // A 1000 result with a json extra is the picker screen's confirm result; the test expects
        // that json passed straight to the callback.
        ShadowActivity.IntentForResult started = answer(1000, new Intent().putExtra("json", chosen));
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.intent.getIntExtra("maxCount", 0));
        assertTrue(started.intent.getBooleanExtra("showCompress", false));

        module.gotoFilePicker(options(), answers::add);
        // A cancelled second run answers "[]", an empty array, rather than nothing.
        answer(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(chosen, "[]"), answers);
    }

    @Test
    public void gotoSystemFilePickerReturnsThePathOrAnError() {
        module.gotoSystemFilePicker(options("selectImg", true), answers::add);
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fa.pdf");
        Intent picker = answer(Activity.RESULT_OK, new Intent().setData(picked)).intent;
        // selectImg adds image types such as image/png, and the action here is GET_CONTENT rather
        // than OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(Arrays.asList(picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("image/png"));
        JSONObject result = JSON.parseObject((String) answers.get(0));
        assertEquals(0, result.getIntValue("code"));
        // Code 0 comes with a path resolved from the document id; a cancel gives code -1 and a
        // msg.
        assertTrue(result.getString("path").endsWith("/Download/a.pdf"));

        module.gotoSystemFilePicker(options(), answers::add);
        answer(Activity.RESULT_CANCELED, null);
        JSONObject cancelled = JSON.parseObject((String) answers.get(1));
        assertEquals(-1, cancelled.getIntValue("code"));
        assertTrue(cancelled.containsKey("msg"));
    }

    @Test
    public void pickContactsReturnsTheNameAndNumbersOnceThePermissionIsGranted() {
        Robolectric.setupContentProvider(FakeProvider.class, ContactsContract.AUTHORITY);
        // Queries on Phone.CONTENT_URI get two numbers, and any other URI gets contact 7 with a
        // name and HAS_PHONE_NUMBER "1".
        FakeProvider.rows = uri -> {
            if (uri.equals(Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[]{Phone.NUMBER});
                phones.addRow(new Object[]{"13800000000"});
                phones.addRow(new Object[]{"010-1234"});
                return phones;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{Phone._ID, Phone.DISPLAY_NAME, Phone.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{7, "李雷", "1"});
            return contact;
        };
        module.pickContacts(options(), answers::add);
        Intent picker = answer(Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7"))).intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Without READ_CONTACTS the pick waits for the permission.
        assertTrue(answers.isEmpty());
        // 1001 is the request code the module uses when it asks for READ_CONTACTS.
        assertEquals(1001, shadowOf(page).getLastRequestedPermission().requestCode);

        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The grant comes first, then the result is passed by hand; the pick that was waiting is
        // then read and answered.
        module.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        JSONObject contact = JSON.parseObject((String) answers.get(0));
        assertEquals("李雷", contact.getString("name"));
        assertEquals(Arrays.asList("13800000000", "010-1234"), contact.getJSONArray("phones"));

        module.pickContacts(options(), answers::add);
        // With the permission now held, a second pick of the same contact answers at once with the
        // same JSON.
        answer(Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals(answers.get(0), answers.get(1));
    }

    @Test
    public void showModalCallsBackWhenAButtonIsPressed() {
        module.showModal(options("title", "提示", "message", "确定删除？", "isShowCancel", true), answers::add);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("提示", dialog.getTitle().toString());
        assertEquals("确定删除？", dialog.getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the button's click handling before answers is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the negative button still calls back, with an empty string.
        assertEquals(Arrays.asList(""), answers);
    }

    @Test
    public void shareTextOpensTheChooserWithTheText() {
        module.shareText(options("info", "hello"), answers::add);
        assertEquals("hello", chooserTarget().getStringExtra(Intent.EXTRA_TEXT));
        // The callback gets an empty string as soon as the chooser starts.
        assertEquals(Arrays.asList(""), answers);
    }

    @Test
    public void sharePngOpensTheChooserWithTheImagesContentUri() throws Exception {
        File png = new File(page.getExternalFilesDir(null), "a.png");
        // A one-byte file is written so that the path exists on disk.
        Files.write(png.toPath(), new byte[]{1});
        module.sharePng(options("path", png.getAbsolutePath()), answers::add);
        Intent target = chooserTarget();
        assertEquals("image/png", target.getType());
        Uri stream = target.getParcelableExtra(Intent.EXTRA_STREAM);
        // The path is shared as a MediaStore images URI, not a file URI.
        assertTrue(stream.toString().startsWith("content://media/external/images/media/"));
        assertEquals(Arrays.asList(""), answers);
    }

    @Test
    public void b64ToFileWritesIntoTheOpenFolderOnly() throws Exception {
        module.b64ToFile(options("b64", "aGVsbG8=", "name", "a.txt"), answers::add);
        JSONObject written = JSON.parseObject((String) answers.get(0));
        assertEquals(0, written.getIntValue("code"));
        // The file lands in Download/jsq/open under the given name, holding the decoded text.
        assertTrue(written.getString("data").endsWith("/Download/jsq/open/a.txt"));
        assertEquals("hello", new String(Files.readAllBytes(new File(written.getString("data")).toPath())));

        // A name with ../, which would climb out of that folder, is refused with code -1.
        module.b64ToFile(options("b64", "aGVsbG8=", "name", "../a.txt"), answers::add);
        assertEquals(-1, JSON.parseObject((String) answers.get(1)).getIntValue("code"));

        // Text that is not valid base64 also ends in code -1.
        module.b64ToFile(options("b64", "not base64!", "name", "b.txt"), answers::add);
        assertEquals(-1, JSON.parseObject((String) answers.get(2)).getIntValue("code"));
    }
}
