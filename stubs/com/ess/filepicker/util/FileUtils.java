/*
 * Stand-in for EssFilePicker's file helper, which no registry serves.
 */
package com.ess.filepicker.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * The file's last-modified time as text.
     */
    public static String getDateTime(String path) {
        long modified = new File(path).lastModified();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(modified));
    }
}
