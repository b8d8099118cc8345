/*
 * Creates the empty file that a new picture is written to, inside the app-specific pictures folder
 * on external storage. Every failure returns null rather than throwing, so callers must check the
 * result.
 */
package com.lordavia.camerarange.util;

import android.os.Environment;
import android.util.Log;

import com.lordavia.camerarange.BaseApplication;

import java.io.File;
import java.io.IOException;

public class MediaFileUtils {
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * For MEDIA_TYPE_IMAGE, a new, uniquely named .png file in the app's pictures folder on
     * external storage; null for another type or when the file cannot be made.
     */
    public static File getOutputMediaFile(int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        File dir = BaseApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The folder is made when it is missing; null storage, or a failed mkdirs on a path that
        // is not a directory, gives up.
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        try {
            // createTempFile inserts a random part after the millisecond prefix and creates the
            // file, so two calls within the same millisecond still get distinct names of the form
            // IMG_<millis>_<random>.png.
            return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".png", dir);
        } catch (IOException e) {
            Log.e("MediaFileUtils", "failed to create media file " + e.getMessage());
            return null;
        }
    }
}
