/*
 * Gives the paths of the record and download folders inside the app's private files directory,
 * creating each folder on request.
 */
package cn.alvarel.alvarel2s.utils;

import java.io.File;

import cn.alvarel.alvarel2s.App;

/**
 * The app's own folders for recordings and downloads.
 */
public class FileUtils {

    private static final FileUtils INSTANCE = new FileUtils();

    public static FileUtils getInstance() {
        return INSTANCE;
    }

    public String getRecordDir() {
        return dir("record");
    }

    public String getDownloadDir() {
        return dir("download");
    }

    private String dir(String name) {
        File dir = new File(App.getInstance().getFilesDir(), name);
        // mkdirs leaves an existing folder alone, so every call can safely repeat it.
        dir.mkdirs();
        return dir.getPath();
    }
}
