/*
 * Exposes uni-app JS methods that open the custom file picker, the system document picker or the
 * contact picker, show a dialog, share text or a PNG, and write base64 data to a file. Picker
 * results come back through onActivityResult, which dispatches on request code and answers through
 * the single stored callback field. The contact flow may first request READ_CONTACTS, keeping the
 * picked intent in mData until onRequestPermissionsResult. Because each picker call overwrites
 * callback, the next result goes to whichever method set it last. Replies are JSON strings built
 * with fastjson, or "" and "[]".
 */
package com.albelio.filepicker;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.albelio.filepicker.utils.ShareUtil;
import com.ess.filepicker.util.ModalUtil;
import com.ess.filepicker.util.UriUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestModule extends UniModule {
    /**
     * Request codes used to tell results apart in onActivityResult; they are static but not final.
     */
    public static int REQUEST_CODE = 1000;
    public static int FILE_PICKER_REQUEST_CODE = 2000;
    /**
     * PICK_CONTACT and the permission code share a value, but they are never compared in the same
     * handler: one arrives as an activity result and the other as a permission result.
     */
    public static int PICK_CONTACT = 1001;
    public static int PERMISSIONS_REQUEST_READ_CONTACTS = 1001;
    /**
     * Set by gotoFilePicker, pickContacts, showModal and gotoSystemFilePicker; the share and
     * b64ToFile methods use their own parameter instead.
     */
    private UniJSCallback callback;


    /**
     * Holds the contact-pick result while READ_CONTACTS is being requested, so getContacts can
     * read it after the grant.
     */
    private Intent mData;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The custom picker activity returns its selection as a "json" extra. Null data, as when
        // the picker is closed without a result, and any exception both reply "[]".
        if (requestCode == REQUEST_CODE) {
            try {
                if (data != null) {
                    String json = data.getStringExtra("json");
                    callback.invoke(json);
                } else {
                    callback.invoke("[]");
                }
            } catch (Exception e) {
                callback.invoke("[]");
                e.printStackTrace();
            }

        } else if (requestCode == PICK_CONTACT) {
            // Reading the picked contact needs READ_CONTACTS. When it is missing, the reply is
            // deferred until the permission dialog answers.
            Activity activity = (Activity) mUniSDKInstance.getContext();
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // The pick is kept until the permission is granted in onRequestPermissionsResult.
                mData = data;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
            } else {
                String result = getContacts(data);
                callback.invoke(result);
            }
        } else if(requestCode == FILE_PICKER_REQUEST_CODE){
            // Replies {"code":0,"path":...} on success or {"code":-1,"msg":...} on failure. A
            // cancelled pick with null data throws at data.getData() and takes the failure branch.
            Map<String,Object> result = new HashMap<>();
            try {
                Uri uri = data.getData();
                result.put("path",UriUtil.getPathFromUri(mUniSDKInstance.getContext(),uri));
                result.put("code",0);
            }catch (Exception e){
                e.printStackTrace();
                result.put("msg",e.getMessage());
                result.put("code",-1);
            }
            String json = JSON.toJSONString(result);
            if(callback != null){
                callback.invoke(json);
            }
        } else {
            // Request codes not owned by this module go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only a grant produces a reply. On denial, or an empty grantResults array, the callback is
     * not invoked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //授权成功后处理联系人数据读取
                String result = getContacts(mData);
                callback.invoke(result);
            }
        }
    }

    /**
     * Starts MainActivity with maxCount and showCompress extras; the selection returns under
     * REQUEST_CODE. fastjson's getInteger and getBoolean return boxed values, so a missing key
     * throws on unboxing. The catch then resets maxCount to 10. For example, {maxCount:5} without
     * showCompress ends up with maxCount 10.
     */
    @UniJSMethod(uiThread = true)
    public void gotoFilePicker(JSONObject options, UniJSCallback callback) {
        this.callback = callback;
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Intent intent = new Intent(mUniSDKInstance.getContext(), MainActivity.class);
            int maxCount = 10;
            boolean showCompress = false;
            try{
                maxCount=options.getInteger("maxCount");
                showCompress = options.getBoolean("showCompress");
            }catch (Exception e){
                maxCount = 10;
            }
            // A maxCount of 0 is also treated as the default of 10.
            intent.putExtra("maxCount", maxCount == 0?10:maxCount);
            intent.putExtra("showCompress", showCompress);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CODE);
        }

    }

    /**
     * 通讯录功能模块
     */
    @UniJSMethod(uiThread = true)
    public void pickContacts(JSONObject options, UniJSCallback callback) {
        // Opens the system contact list; the chosen contact URI returns under PICK_CONTACT.
        this.callback = callback;
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            ((Activity) mUniSDKInstance.getContext()).startActivityForResult(pickContact, PICK_CONTACT);
        }
    }

    /**
     * Any button click answers "" and does not say which button was pressed. isShowCancel is
     * passed as a boxed Boolean and may be null when the key is missing.
     */
    @UniJSMethod(uiThread = true)
    public void showModal(JSONObject options, UniJSCallback callback) {
        this.callback = callback;
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            String title = options.getString("title");
            String message = options.getString("message");
            Boolean isShowCancel = options.getBoolean("isShowCancel");
            ModalUtil.showDialog(mUniSDKInstance.getContext(), title, message, isShowCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke("");
                }
            });
        }
    }

    /**
     * 分享文本
     */
    @UniJSMethod(uiThread = true)
    public void shareText(JSONObject options, UniJSCallback callback) {
        // The finally block always answers "", even if the chooser failed to open. The answer is
        // sent as soon as the chooser starts, not after the user shares.
        try {
            String info = options.getString("info");

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, info);
            sendIntent.setType("text/plain");

            if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                Intent shareIntent = Intent.createChooser(sendIntent, "Share to...");
                mUniSDKInstance.getContext().startActivity(shareIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            callback.invoke("");
        }
    }

    /**
     * 分享图片
     */
    @UniJSMethod(uiThread = true)
    public void sharePng(JSONObject options, UniJSCallback callback) {
        try {
            // ShareUtil turns the file path into a content URI so that other apps can receive the
            // image through EXTRA_STREAM; the finally block always answers "".
            if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
                String path = options.getString("path");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                //给一个Uri
                File file=new File(path);
                Uri imageUri = ShareUtil.getImageContentUri(mUniSDKInstance.getContext(), file);

                sendIntent.putExtra(Intent.EXTRA_STREAM,imageUri );
                sendIntent.setType("image/png");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share to...");
                mUniSDKInstance.getContext().startActivity(shareIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            callback.invoke("");
        }
    }

    /**
     * base64 转 file
     */
    @UniJSMethod(uiThread = true)
    public void b64ToFile(JSONObject options, UniJSCallback callback) {
        // Reply shape is {"code":0,"msg":"success","data":path} or {"code":-1,"msg":error}. When
        // the context is not an Activity, no reply is sent at all.
        Map<String, Object> result = new HashMap<>();
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            try {
                String b64 = options.getString("b64");
                String name = options.getString("name");
                // 得到该App的外部存储文件中名为Download的目录下的 jsq/open 目录
                String filePath = mUniSDKInstance.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).
                        getAbsoluteFile().getAbsolutePath() + "/jsq/open";
                // 在该目录下创建文件夹
                File openDir = new File(filePath);
                // mkdirs may return false when the directory already exists, and its result is
                // ignored. If creation really failed, opening the output stream will throw an
                // IOException.
                openDir.mkdirs();
                // 该文件夹下的目标文件路径
                String file = filePath + "/" + name;
                // The canonical-path prefix check rejects names that resolve outside jsq/open. For
                // example, "a.pdf" is accepted, while "../a.pdf" resolves to the Download
                // directory and throws.
                String basePath = openDir.getCanonicalPath() + File.separator;
                if (!new File(file).getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("invalid file name: " + name);
                }
                // Base64.DEFAULT decoding throws IllegalArgumentException on bad input, and the
                // catch below handles it.
                byte[] bytes = Base64.decode(b64, Base64.DEFAULT); // 将字符串转换为byte数组
                // try-with-resources closes the stream even if the write fails. An existing file
                // with the same name is overwritten.
                try (FileOutputStream fos = new FileOutputStream(file)) { //写入后关闭文件输出流
                    fos.write(bytes); //写入文件
                }

                result.put("code",0);
                result.put("msg","success");
                result.put("data",file);
            } catch (IOException | IllegalArgumentException e) {
                // IllegalArgumentException: b64 is not valid base64
                e.printStackTrace();
                result.put("code",-1);
                result.put("msg",e.getMessage());
            }
            callback.invoke(JSON.toJSONString(result));
        }
    }

    @UniJSMethod(uiThread = true)
    public void gotoSystemFilePicker(JSONObject options, UniJSCallback callback) {
        this.callback = callback;
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            // selectImg stays false when options or the key is missing, because the unboxing
            // exception is swallowed.
            boolean selectImg = false;
            try {
                selectImg = options.getBoolean("selectImg");
            }catch (Exception e){

             }
            //浏览文档
            String wordMimeTypes = "application/msword|application/vnd.openxmlformats-officedocument.wordprocessingml.document|application/pdf";
            //浏览图片
            String imgMimeTypes = "image/png|image/jpeg";
            String[] filter = {"application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document","application/pdf"};

            String[] filterImg = {"application/msword","application/vnd.openxmlformats-officedocument.wordprocessingml.document","application/pdf","image/png","image/jpeg"};
            // setType receives a "|"-joined list, while EXTRA_MIME_TYPES carries the same types as
            // an array. With selectImg true, both hold the three document types plus PNG and JPEG.
            String mimeTypes = selectImg?wordMimeTypes+"|"+imgMimeTypes:wordMimeTypes;
            String[] filters = selectImg?filterImg:filter;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(mimeTypes);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, filters);
            // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream; the
            // result returns under FILE_PICKER_REQUEST_CODE.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            ((Activity)mUniSDKInstance.getContext()).startActivityForResult(intent, FILE_PICKER_REQUEST_CODE);
        }
    }

    /**
     * Returns "" when the intent or its URI is null. Otherwise it returns
     * {"name":...,"phones":[...]}, which becomes {"name":"","phones":[]} when the query finds no
     * row.
     */
    private String getContacts(Intent data) {
        if (data == null)
            return "";

        String phoneNumber = "";
        String contactName = "";
        String hasPhone = "";
        String contactId = "";

        if (data.getData() == null) {
            return "";
        }

        // Queries the picked contact's URI with a null projection, so every column is available
        // for the lookups below.
        Cursor cursor = mUniSDKInstance.getContext().getContentResolver().query(data.getData(), null, null, null, null);

        //判断是否查询到数据
        List<String> phones = new ArrayList<>();
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            //判断联系人是否有号码
            if (hasPhone.equalsIgnoreCase("1")) {
                // Collects every phone row whose CONTACT_ID equals the picked contact's id, so a
                // contact with three numbers yields three entries in phones.
                Cursor phoneCursor = mUniSDKInstance.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                while (phoneCursor.moveToNext()) {
                    phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phones.add(phoneNumber);
                }
                phoneCursor.close();
            }
        }
        cursor.close();

        Map<String, Object> contact = new HashMap<>();
        contact.put("name", contactName);
        contact.put("phones", phones);
        String result = JSON.toJSONString(contact);
        // The JSON is also printed to standard output before being returned.
        System.out.println(result);
        return result;

    }
}
