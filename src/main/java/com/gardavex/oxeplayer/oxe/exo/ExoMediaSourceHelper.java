package com.gardavex.oxeplayer.oxe.exo;

import android.content.Context;

import java.io.File;

/**
 * Owns the video cache: a folder under the app's cache dir.
 */
public class ExoMediaSourceHelper {
    private static ExoMediaSourceHelper sInstance;
    private Context mAppContext;

    private ExoMediaSourceHelper(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public static synchronized ExoMediaSourceHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ExoMediaSourceHelper(context);
        }
        // The cache lives under the application the caller runs in now.
        sInstance.mAppContext = context.getApplicationContext();
        return sInstance;
    }

    public File getCacheDir() {
        // Created on every call, so the folder exists again after the system empties the cache
        // dir.
        File dir = new File(mAppContext.getCacheDir(), "exo-video-cache");
        dir.mkdirs();
        return dir;
    }

    public void clearCache() {
        // Deletes only top-level files; a folder that still has content stays. listFiles gives
        // null on an I/O error, and then nothing is deleted.
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
