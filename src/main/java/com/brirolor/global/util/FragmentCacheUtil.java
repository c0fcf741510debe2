package com.brirolor.global.util;

import android.util.SparseArray;

import java.util.List;

/**
 * Keeps a page's list of child fragments under a key while the page is rebuilt, so the pages
 * need not be made again.
 */
public class FragmentCacheUtil {

    private static final SparseArray<List> CACHE = new SparseArray<>();

    public static void cacheFragmentList(int key, List list) {
        CACHE.put(key, list);
    }

    public static boolean checkCache(int key) {
        return CACHE.get(key) != null;
    }

    public static List getCacheFragmentList(int key) {
        return CACHE.get(key);
    }

    public static void removeFragmentListCache(int key) {
        CACHE.remove(key);
    }
}
