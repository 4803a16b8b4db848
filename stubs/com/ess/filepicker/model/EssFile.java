/*
 * Stand-in for EssFilePicker's file model, which no registry serves: a file on storage and whether
 * it is chosen in the list.
 */
package com.ess.filepicker.model;

import java.io.File;

public class EssFile {
    private final File file;
    private boolean checked;

    public EssFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
