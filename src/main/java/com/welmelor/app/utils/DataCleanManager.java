/*
 * Empties the internal and external cache directories but keeps the directories themselves, and
 * deletes every database the context lists.
 */
package com.welmelor.app.utils;

import android.content.Context;

import java.io.File;

/**
 * Clears what the app keeps of a user on the device: caches and databases.
 */
public class DataCleanManager {

    public static void cleanAppData(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
        for (String name : context.databaseList()) {
            context.deleteDatabase(name);
        }
    }

    private static void deleteChildren(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        // A null directory, or one that cannot be listed, is skipped.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // A directory is emptied first because File.delete fails on a non-empty one.
                deleteChildren(f);
            }
            f.delete();
        }
    }
}
