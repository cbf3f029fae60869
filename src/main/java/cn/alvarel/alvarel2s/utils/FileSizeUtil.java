package cn.alvarel.alvarel2s.utils;

import java.io.File;

/**
 * A file's size in the unit asked for.
 */
public class FileSizeUtil {

    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;

    /** The size of the file at path in bytes (1), KB (2) or MB (3); 0 where there is no file. */
    public static double getFileSize(String path, int sizeType) {
        double size = new File(path).length();
        return sizeType == SIZETYPE_KB ? size / 1024 : sizeType == SIZETYPE_MB ? size / 1024 / 1024 : size;
    }
}
