/*
 * Installs a database bundled in the app's assets on first use by streaming it into the app's
 * database folder.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseUtils {

    /** Copies the asset database name into the app's database folder, unless it is already there. */
    public static void copyDatabase(Context context, String name) {
        File target = context.getDatabasePath(name);
        // An existing file is never overwritten, so a changed asset does not replace a copy
        // already installed.
        if (target.exists()) {
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting the partial file on failure lets the next call retry the copy instead of
            // taking the broken file as installed.
            target.delete();
        }
    }
}
