/*
 * Saves a bitmap as a JPEG in the app's private files folder under a time-stamped name with a
 * fixed prefix, and deletes the files in that folder that carry the prefix. The shared prefix ties
 * the two methods together, so other files in the folder are left alone.
 */
package ge.lanmaster.catalogue.helper;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the images that are shared into the app's files folder, and deletes them again.
 */
public class FileManager {
    private static final String FILE_NAME_PREFIX = "shared_page_";

    /**
     * Returns the name of the new file under getFilesDir().
     */
    public static String createImageFileFromBitmap(Context pContext, Bitmap pBitmap) {
        // The millisecond clock makes names differ between calls made at different times.
        String fileName = FILE_NAME_PREFIX + System.currentTimeMillis() + ".jpg";
        try {
            FileOutputStream out = pContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                pBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed open, write or close surfaces as an unchecked exception, so callers need no
            // throws clause.
            throw new RuntimeException(e);
        }
        return fileName;
    }

    public static void clearLocalFiles(Context pContext) {
        File[] files = pContext.getFilesDir().listFiles();
        // listFiles returns null when the folder can't be listed, and then nothing is deleted.
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith(FILE_NAME_PREFIX)) {
                    file.delete();
                }
            }
        }
    }
}
