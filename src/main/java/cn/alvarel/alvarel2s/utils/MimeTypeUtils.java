package cn.alvarel.alvarel2s.utils;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * A file's MIME type from its extension.
 */
public class MimeTypeUtils {

    public static String getMimeType(File file) {
        String name = file.getName();
        // A name without a dot uses the whole name as its extension; "Photo.JPG" gives "jpg".
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "*/*" : type;
    }
}
