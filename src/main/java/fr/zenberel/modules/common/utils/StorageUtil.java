/*
 * Builds the path for a picture name under external storage's Pictures folder, as in
 * Pictures/name, without creating any file or folder.
 */
package fr.zenberel.modules.common.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtil {

    /** @return the path where the bitmap of that name is kept, in the shared pictures folder */
    public static String getFilePathBitmap(String name) {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/" + name).getPath();
    }
}
