/*
 * Maps a file name to a MIME type using the extension after its last dot, through Android's
 * MimeTypeMap.
 */
package net.selvobex.lk.vena.funds.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileUtil {

    /**
     * The MIME type of the file's extension, or any type when the extension is unknown.
     */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // A name with no dot, or one ending in a dot such as "notes.", skips the lookup;
        // "Photo.JPG" is looked up as "jpg".
        if (dot >= 0 && dot < name.length() - 1) {
            String type = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }
}
