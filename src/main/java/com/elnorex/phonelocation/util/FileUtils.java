package com.elnorex.phonelocation.util;

import android.os.Environment;

import com.elnorex.phonelocation.MyApplication;

import java.io.File;

public class FileUtils {

    /** The app's picture folder on external storage, made if missing. */
    public static File getPhotoDir() {
        File dir = MyApplication.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }
}
