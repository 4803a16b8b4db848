/*
 * Lets the user pick files and hands them back to the calling activity as a JSON array under the
 * "json" extra, with result code RESULT_CODE, then finishes. onCreate reads the "showCompress" and
 * "maxCount" extras and starts the storage-access flow. That flow ends in initUI, either directly
 * or from one of the permission callbacks. initUI builds a ViewPager of FileTypeListFragment pages
 * (pdf, doc, and zip only when compress types are shown). The shared index field tracks the
 * current page, and the confirm button reads that page's selection. A separate button opens the
 * system document picker, and onActivityResult turns its single pick into the same JSON shape.
 */
package com.albelio.filepicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.albelio.filepicker.adapter.FragmentPagerAdapter;
import com.albelio.filepicker.fragment.FileTypeListFragment;
import com.albelio.filepicker.utils.FileUtil;
import com.albelio.filepicker.utils.HarmonyUtils;
import com.ess.filepicker.model.EssFile;
import com.ess.filepicker.util.FileSizeUtil;
import com.ess.filepicker.util.FileUtils;
import com.ess.filepicker.util.ModalUtil;
import com.ess.filepicker.util.UriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "FilePicker";

    private ViewPager viewPager;
    private TextView[] tvs;
    private ImageView[] ivs;

    private LinearLayout bottomLayout;
    /**
     * Position of the current page. It starts at 0, matching setCurrentItem(0), and only
     * onPageSelected changes it. The confirm button uses it to choose which fragment's selection
     * is returned.
     */
    private int index;
    /**
     * Stays null until initUI runs. The tab and confirm listeners that read it are also registered
     * in initUI, so they cannot fire before it is filled.
     */
    private List<Fragment> fragmentList = null;
    /**
     * Passed to setResult by both paths that return a selection in the "json" extra.
     */
    private static final int RESULT_CODE = 1000; // 选择文件返回码

    /**
     * Runtime permission request code, matched in onRequestPermissionsResult. The other two codes
     * are matched in onActivityResult, a separate callback.
     */
    private static final int PERMISSION_CODE = 1000;
    private static final int ALL_FILES_ACCESS_CODE = 2000;

    private static final int FILE_PICKER_REQUEST_CODE = 3000;

    /**
     * Controls two things together: the third tab button's visibility and whether the zip page and
     * its tag are added. The pager therefore holds two or three pages.
     */
    private boolean isShowCompressType = true; //是否显示 压缩类型 的文件 ，默认显示

    /**
     * Passed unchanged to every FileTypeListFragment page. It is 10 when the caller sends no
     * "maxCount" extra.
     */
    private int maxCount = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_picker_activity_main);

        viewPager = findViewById(R.id.vp);
        isShowCompressType = getIntent().getBooleanExtra("showCompress", true);
        maxCount = getIntent().getIntExtra("maxCount", 10);


        // Hides the third tab button when compressed files are excluded, so no visible button
        // leads to a page that does not exist.
        if (!isShowCompressType) {
            findViewById(R.id.ll_3).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_3).setVisibility(View.VISIBLE);
        }

        bottomLayout = findViewById(R.id.bottom_layout);
        // Starts hidden. Only the paths that confirm storage access make it visible; a denied or
        // declined access still builds the tabs but leaves this bar gone.
        bottomLayout.setVisibility(View.GONE);

        // Every branch ends in initUI. It runs either immediately or later from the permission
        // result, the settings result, or the dialog's cancel button.
        getPermissions();

        // Registered before and independently of the permission flow, so the system picker works
        // even when storage access is refused.
        findViewById(R.id.btn_sys).setOnClickListener(v -> {
            gotoSystemFilePicker();
        });

    }


    /**
     * Walks a ladder of checks. Below Android 6.0 access is assumed. Without READ_EXTERNAL_STORAGE
     * it requests it and stops. On Android 11+ with targetSdk 30+ and no all-files access it asks
     * via a dialog. Otherwise it shows the bottom bar and builds the tabs. Example: an Android 11
     * device, targetSdk 30, read permission granted, no manager access leads to the dialog.
     */
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_CODE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // All-files access is only demanded when both the device and the app's target
                    // are at Android 11 or above; an older target skips straight to building the
                    // UI.
                    if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            ModalUtil.showDialog2(MainActivity.this, "提示", "请授权文件访问权限", true, (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                // The outcome comes back in onActivityResult under
                                // ALL_FILES_ACCESS_CODE, where access is checked again.
                                startActivityForResult(intent, ALL_FILES_ACCESS_CODE);
                            }, (dialog, which) -> {
                                // Declining still builds the tabs, but the bottom bar stays
                                // hidden.
                                initUI();
                            }, false);
                        } else {
                            bottomLayout.setVisibility(View.VISIBLE);
                            initUI();
                        }
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);
                        initUI();
                    }
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    initUI();
                }
            }
        } else {
            // Before Android 6.0 the storage permission is granted at install.
            bottomLayout.setVisibility(View.VISIBLE);
            initUI();
        }

    }

    /**
     * Repeats the Android 11 branch of getPermissions once read access is granted, since only now
     * can the all-files check follow. A denial or an empty result array logs and builds the tabs
     * with the bottom bar hidden.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 请求被中断时结果数组为空，按未授权处理
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            ModalUtil.showDialog2(MainActivity.this, "提示", "请授权文件访问权限", true, (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, ALL_FILES_ACCESS_CODE);
                            }, (dialog, which) -> {
                                initUI();
                            }, false);
                        } else {
                            bottomLayout.setVisibility(View.VISIBLE);
                            initUI();
                        }
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);
                        initUI();
                    }
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    initUI();
                }
            } else {
                Log.e(TAG, "获取读本地文件权限失败");
                // The UI is still built so the activity is not left blank; only the bottom bar is
                // withheld.
                initUI();
            }
        }
    }

    /**
     * Handles two requests. Returning from the all-files settings screen re-checks access and
     * always builds the UI. Returning from the system picker converts its one chosen document into
     * the JSON result. A cancelled pick delivers null data, so nothing happens and the activity
     * stays open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ALL_FILES_ACCESS_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
                // Settings may be left without granting, so access is checked here rather than
                // assumed. The bar is shown only on success, and initUI follows in both cases.
                if (Environment.isExternalStorageManager()) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
                }
                initUI();
            }
        } else if (requestCode == FILE_PICKER_REQUEST_CODE && data != null) {

            // Any failure below, including a path that cannot be resolved or copied, ends in the
            // toast and keeps the activity open instead of returning a partial result.
            try {
                Uri originalUri = data.getData();
                String filePath = "";
                try {
                    // First tries to map the content URI to a real path. If that throws, the
                    // document is copied into the cache under its display name and the copy's path
                    // is used instead. A null path makes new File throw, which the outer catch
                    // turns into the toast.
                    filePath = UriUtil.getPathFromUri(MainActivity.this, originalUri);
                } catch (Exception e) {
                    DocumentFile documentFile = DocumentFile.fromSingleUri(MainActivity.this, originalUri);
                    String fileName = documentFile.getName();
                    filePath = FileUtil.copyFileToCache2(MainActivity.this, fileName, originalUri);
                    e.printStackTrace();
                }

                File selectedFile = new File(filePath);

                // 将文件信息添加到列表中
                List<Map<String, Object>> selectedFiles = new ArrayList<>();
                Map<String, Object> fileInfo = new HashMap<>();
                fileInfo.put("uri", originalUri.toString());
                fileInfo.put("path", selectedFile.getAbsolutePath());
                fileInfo.put("name", selectedFile.getName());
                fileInfo.put("size", FileSizeUtil.getAutoFileOrFilesSize(selectedFile));
                fileInfo.put("date", FileUtils.getDateTime(selectedFile.getAbsolutePath()));

                // Only on HarmonyOS version "3.0.0", and only when the resolved path cannot be
                // read, a cache copy is made. Its location is added as "copyPath", while "path"
                // keeps the resolved location.
                if (HarmonyUtils.isHarmonyOs() && HarmonyUtils.getHarmonyVersion().equals("3.0.0") && !new File(filePath).canRead()) {
                    String copyPath = FileUtil.copyFileToCache(MainActivity.this, filePath, originalUri);
                    fileInfo.put("copyPath", copyPath);
                }

                selectedFiles.add(fileInfo);

                // Serialises the list of maps to a JSON array of objects, e.g.
                // [{"name":"a.pdf","path":...}].
                String jsonStr = JSON.toJSONString(selectedFiles);

                Intent intent = new Intent();
                intent.putExtra("json", jsonStr);
                setResult(RESULT_CODE, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, "无法获取该文件", Toast.LENGTH_LONG).show();
            }


        }

    }

    /**
     * Binds the tab views and click listeners, creates the pages and their adapter, and wires page
     * changes to tab highlighting and selection reset.
     */
    private void initUI() {

        // Both arrays always hold three entries even when the zip page is absent; page positions
        // index them directly.
        tvs = new TextView[]{findViewById(R.id.tv_1), findViewById(R.id.tv_2), findViewById(R.id.tv_3)};
        ivs = new ImageView[]{findViewById(R.id.iv_1), findViewById(R.id.iv_2), findViewById(R.id.iv_3)};

        findViewById(R.id.ll_1).setOnClickListener(this);
        findViewById(R.id.ll_2).setOnClickListener(this);
        findViewById(R.id.ll_3).setOnClickListener(this);
        findViewById(R.id.ll_4).setOnClickListener(this);
        findViewById(R.id.btn).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        fragmentList = new ArrayList<>();
        // The order of these adds fixes page positions 0, 1 and 2, which onClick and
        // onPageSelected hard-code.
        fragmentList.add(FileTypeListFragment.newInstance("pdf", false, maxCount, FileTypeListFragment.SORT_BY_TIME_DESC, 3, 0));
        fragmentList.add(FileTypeListFragment.newInstance("doc", false, maxCount, FileTypeListFragment.SORT_BY_TIME_DESC, 4, 0));
        if (isShowCompressType)
            fragmentList.add(FileTypeListFragment.newInstance("zip", false, maxCount, FileTypeListFragment.SORT_BY_TIME_DESC, 5, 0));

        // Must match fragmentList in length and order, so the same isShowCompressType check gates
        // the third tag.
        List<String> tags = new ArrayList<>();
        tags.add("NAME1");
        tags.add("NAME2");
        if (isShowCompressType) tags.add("NAME3");

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragmentList, tags);
        viewPager.setAdapter(adapter);
        // A limit of size minus one (1 for two pages, 2 for three) keeps every page alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(fragmentList.size() - 1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //页面被选中时调用，position是当前选中页面的位置
                black();
                tvs[position].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_blue));
                if (position == 0) {
                    ivs[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.icon_pdf));
                } else if (position == 1) {
                    ivs[1].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.icon_doc));


                } else if (position == 2) {
                    ivs[2].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.icon_all));
                }

                // index still holds the page being left, so its selection is reset before index
                // moves. Swapping these two steps would clear the newly shown page instead.
                // Example: moving from 0 to 1 resets the pdf page, then index becomes 1.
                FileTypeListFragment baseFragment = (FileTypeListFragment) fragmentList.get(index);
                baseFragment.reset();
                index = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Starts on the first page, matching index's initial value of 0.
        viewPager.setCurrentItem(0);
    }

    /**
     * Applies the trailing-underscore icon variants and black text to all three tabs, the
     * unselected look that onPageSelected then overrides for one tab.
     */
    private void black() {
        ivs[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.icon_pdf_));
        ivs[1].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.icon_doc_));

        ivs[2].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.mipmap.icon_all_));


        for (TextView tv : tvs) {
            tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_black));
        }
    }

    /**
     * Tab buttons jump to their page. back finishes without setting a result. btn returns the
     * current page's selection.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_1) {
            viewPager.setCurrentItem(0);

        } else if (v.getId() == R.id.ll_2) {
            viewPager.setCurrentItem(1);
        } else if (v.getId() == R.id.ll_3) {
            viewPager.setCurrentItem(2);
        } else if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.btn) {
            FileTypeListFragment baseFragment = (FileTypeListFragment) fragmentList.get(index);
            List<EssFile> selectedFileList = baseFragment.getSelectedFileList();
            // An empty selection only shows a toast; the activity stays open and no result is set.
            if (selectedFileList.size() == 0) {
                Toast.makeText(getApplicationContext(), "至少选择一份文件文件", Toast.LENGTH_SHORT).show();
                return;
            }
            // Unlike the system-picker path, these entries carry no "uri" or "copyPath" key.
            List<Map<String, Object>> selectedFiles = new ArrayList<>();
            for (EssFile file : selectedFileList) {
                Map<String, Object> fileInfo = new HashMap<>();
                fileInfo.put("path", file.getAbsolutePath());
                fileInfo.put("name", file.getName());
                fileInfo.put("size", FileSizeUtil.getAutoFileOrFilesSize(file.getFile()));
                fileInfo.put("date", FileUtils.getDateTime(file.getAbsolutePath()));

                selectedFiles.add(fileInfo);
            }

            String jsonStr = JSON.toJSONString(selectedFiles);

            Intent intent = new Intent();
            intent.putExtra("json", jsonStr);
            setResult(RESULT_CODE, intent);
            finish();
        }
    }

    // 调用系统文件选择器
    private void gotoSystemFilePicker() {
        // Listed types are .doc, .docx and .pdf. Passed as EXTRA_MIME_TYPES, they let the document
        // picker filter on several types at once, which a single setType value cannot express.
        String[] mimeTypes = {
                "application/msword", // .doc
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
                "application/pdf", // .pdf
        };

        // ACTION_OPEN_DOCUMENT without EXTRA_ALLOW_MULTIPLE returns one document, which
        // onActivityResult reads from data.getData() under FILE_PICKER_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/msword|application/vnd.openxmlformats-officedocument.wordprocessingml.document|application/pdf");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, FILE_PICKER_REQUEST_CODE);
    }

}
