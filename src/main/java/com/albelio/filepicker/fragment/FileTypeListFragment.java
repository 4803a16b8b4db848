/*
 * Lists the files of one type found anywhere under external storage and lets the user tick them.
 * newInstance packs the settings into arguments and onCreate reads them back. onViewCreated starts
 * a loader whose background scan fills mFileList through onLoadFinished. Ticks live on the EssFile
 * objects themselves. Clicks go through onItemClick, which applies single choice or the count
 * limit before refreshing the adapter, and getSelectedFileList and reset let the host read or
 * clear this page's ticks.
 */
package com.albelio.filepicker.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelio.filepicker.R;
import com.ess.filepicker.model.EssFile;
import com.ess.filepicker.util.FileSizeUtil;
import com.ess.filepicker.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 某一类型（pdf、doc、zip）的文件列表：在外部存储中查找该类型的文件，供用户勾选
 */
public class FileTypeListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<EssFile>> {

    private static final String ARG_FILE_TYPE = "fileType";
    private static final String ARG_IS_SINGLE = "isSingle";
    private static final String ARG_MAX_COUNT = "maxCount";
    private static final String ARG_SORT_TYPE = "sortType";
    private static final String ARG_LOADER_ID = "loaderId";
    private static final String ARG_CHOSEN_COUNT = "chosenCount";

    /**
     * 排序方式：按修改时间，新的在前；其他值按文件名排序
     */
    public static final int SORT_BY_TIME_DESC = 3;

    private String mFileType;
    private boolean mIsSingle;
    private int mMaxCount;
    private int mSortType;
    private int mLoaderId;
    // 其他地方已选的文件数，与本页所选一起计入上限
    private int mChosenCount;

    /**
     * Shared by the loader callbacks, the adapter and the selection methods; it is only changed in
     * place, so the adapter always reads the current list.
     */
    private final List<EssFile> mFileList = new ArrayList<>();
    private final FileListAdapter mAdapter = new FileListAdapter();

    /**
     * @param fileType    pdf、doc 或 zip
     * @param isSingle    是否单选
     * @param maxCount    最多可选的文件数
     * @param sortType    排序方式
     * @param loaderId    后台加载的 id
     * @param chosenCount 已选的文件数
     */
    public static FileTypeListFragment newInstance(String fileType, boolean isSingle, int maxCount, int sortType,
                                                   int loaderId, int chosenCount) {
        // Settings go into the arguments bundle rather than fields, so they come back in onCreate
        // when the system recreates the fragment.
        Bundle args = new Bundle();
        args.putString(ARG_FILE_TYPE, fileType);
        args.putBoolean(ARG_IS_SINGLE, isSingle);
        args.putInt(ARG_MAX_COUNT, maxCount);
        args.putInt(ARG_SORT_TYPE, sortType);
        args.putInt(ARG_LOADER_ID, loaderId);
        args.putInt(ARG_CHOSEN_COUNT, chosenCount);
        FileTypeListFragment fragment = new FileTypeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        mFileType = args.getString(ARG_FILE_TYPE);
        mIsSingle = args.getBoolean(ARG_IS_SINGLE);
        mMaxCount = args.getInt(ARG_MAX_COUNT);
        mSortType = args.getInt(ARG_SORT_TYPE);
        mLoaderId = args.getInt(ARG_LOADER_ID);
        mChosenCount = args.getInt(ARG_CHOSEN_COUNT);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_type_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The id comes from the arguments; initLoader reconnects to an existing loader with this
        // id instead of starting a new scan.
        LoaderManager.getInstance(this).initLoader(mLoaderId, null, this);
    }

    /**
     * 本页已勾选的文件
     */
    public List<EssFile> getSelectedFileList() {
        List<EssFile> selected = new ArrayList<>();
        for (EssFile file : mFileList) {
            if (file.isChecked()) {
                selected.add(file);
            }
        }
        return selected;
    }

    /**
     * 清空本页的勾选
     */
    public void reset() {
        // Unticks in place and redraws every row; onItemClick also relies on this to clear the
        // other ticks in single-choice mode.
        for (EssFile file : mFileList) {
            file.setChecked(false);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void onItemClick(int position) {
        EssFile file = mFileList.get(position);
        // Unticking is always allowed. In single mode the other ticks are cleared first and no
        // limit applies. Otherwise files chosen elsewhere count too: with mChosenCount 2, three
        // ticked here and mMaxCount 5, 2 + 3 >= 5 shows the toast and returns without ticking.
        if (file.isChecked()) {
            file.setChecked(false);
        } else if (mIsSingle) {
            reset();
            file.setChecked(true);
        } else if (mChosenCount + getSelectedFileList().size() >= mMaxCount) {
            Toast.makeText(getContext(), "最多只能选择" + mMaxCount + "个文件", Toast.LENGTH_SHORT).show();
            return;
        } else {
            file.setChecked(true);
        }
        mAdapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Loader<List<EssFile>> onCreateLoader(int id, @Nullable Bundle args) {
        String[] extensions;
        // pdf and doc map to their own extensions, and any other value, null included, falls back
        // to the archive extensions. All are lower case because collect compares them against
        // lower-cased names.
        if ("pdf".equals(mFileType)) {
            extensions = new String[]{".pdf"};
        } else if ("doc".equals(mFileType)) {
            extensions = new String[]{".doc", ".docx"};
        } else {
            extensions = new String[]{".zip", ".rar", ".7z", ".tar", ".gz"};
        }
        return new FileLoader(requireContext(), extensions, mSortType);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<EssFile>> loader, List<EssFile> data) {
        // Copies rather than keeps the delivered list. The entries are still the loader's EssFile
        // objects, so a cached result delivered again brings back the same ticks.
        mFileList.clear();
        mFileList.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<EssFile>> loader) {
        // The loader's data is going away, so the list and its rows are emptied.
        mFileList.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 在后台线程中遍历外部存储，找出扩展名相符的文件
     */
    private static class FileLoader extends AsyncTaskLoader<List<EssFile>> {
        private final String[] extensions;
        private final int sortType;
        private List<EssFile> result;

        FileLoader(Context context, String[] extensions, int sortType) {
            super(context);
            this.extensions = extensions;
            this.sortType = sortType;
        }

        @Override
        protected void onStartLoading() {
            // A finished scan is cached in result and delivered again when loading restarts, for
            // example when the view is recreated; a scan runs only while no result is cached.
            if (result != null) {
                deliverResult(result);
            } else {
                forceLoad();
            }
        }

        @Override
        public List<EssFile> loadInBackground() {
            List<File> files = new ArrayList<>();
            // Walks the whole tree below the external storage root on the loader's background
            // thread, so a large storage slows the scan but not the UI thread.
            collect(Environment.getExternalStorageDirectory(), files);
            // SORT_BY_TIME_DESC puts the newest modification time first; any other sort value
            // orders by name ignoring case, so "a.pdf" comes before "B.pdf".
            if (sortType == SORT_BY_TIME_DESC) {
                Collections.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            } else {
                Collections.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            }
            List<EssFile> essFiles = new ArrayList<>();
            for (File file : files) {
                essFiles.add(new EssFile(file));
            }
            return essFiles;
        }

        @Override
        public void deliverResult(List<EssFile> data) {
            result = data;
            super.deliverResult(data);
        }

        private void collect(File dir, List<File> out) {
            // listFiles returns null for an unreadable directory or an I/O error, which ends this
            // branch instead of failing the whole scan.
            File[] children = dir.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                // The name is lower-cased once, so both the hidden-directory check and the
                // extension match ignore case: "Report.PDF" becomes "report.pdf" and matches
                // ".pdf".
                String name = child.getName().toLowerCase(Locale.ROOT);
                if (child.isDirectory()) {
                    // Directories whose names start with a dot are not entered, but files whose
                    // names start with a dot are still matched.
                    if (!name.startsWith(".")) {
                        collect(child, out);
                    }
                    continue;
                }
                for (String extension : extensions) {
                    if (name.endsWith(extension)) {
                        out.add(child);
                        // Stops at the first matching extension, so a file is added at most once.
                        break;
                    }
                }
            }
        }
    }

    private class FileListAdapter extends RecyclerView.Adapter<FileViewHolder> {

        @NonNull
        @Override
        public FileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list, parent, false);
            return new FileViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FileViewHolder holder, int position) {
            EssFile file = mFileList.get(position);
            // Every row on the page shows the same icon, chosen by the page's file type, with the
            // same fallback to zip as onCreateLoader.
            int icon = "pdf".equals(mFileType) ? R.mipmap.pdf : "doc".equals(mFileType) ? R.mipmap.doc : R.mipmap.zip;
            holder.icon.setImageResource(icon);
            holder.name.setText(file.getName());
            holder.desc.setText(FileSizeUtil.getAutoFileOrFilesSize(file.getFile()) + "  " + FileUtils.getDateTime(file.getAbsolutePath()));
            holder.checkBox.setChecked(file.isChecked());
            // The position is read when the click happens, not at bind time, so it stays right
            // after rows move.
            holder.itemView.setOnClickListener(v -> onItemClick(holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return mFileList.size();
        }
    }

    private static class FileViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView desc;
        final CheckBox checkBox;

        FileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_item_file_select_left);
            name = itemView.findViewById(R.id.tv_item_file_list);
            desc = itemView.findViewById(R.id.tv_item_file_list_desc);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
