package cn.alvarel.alvarel2s.utils;

import java.io.File;

/**
 * A file's size in the unit asked for: 1 bytes, 2 KB, 3 MB, 4 GB.
 */
public class FileSizeUtil {

    public static double getFileSize(String path, int sizeType) {
        // Example: 5,242,880 bytes with sizeType 3 gives 5242880 / 1024² = 5.0. A missing file has
        // length 0, so the result is 0.0.
        return new File(path).length() / Math.pow(1024, sizeType - 1);
    }
}
