/*
 * Keeps one process-wide map for passing objects between screens by key. Each value is taken once:
 * get returns the entry and removes it, so a second get for the same key gives null.
 */
package com.norronor.redpay.utils;

import java.util.HashMap;

public class DataCache {
    private static DataCache sDataCache;
    private HashMap<String, Object> mDataCache = new HashMap<>();

    private DataCache() {

    }

    public static DataCache getInstance() {
        if (sDataCache == null) {
            sDataCache = new DataCache();
        }
        return sDataCache;
    }

    public void put(String key, Object data) {
        mDataCache.put(key, data);
    }

    public Object get(String key) {
        Object data = mDataCache.get(key);
        mDataCache.remove(key);
        return data;
    }

    public void remove(String key) {
        mDataCache.remove(key);
    }

    public void clearData() {
        if (mDataCache != null) {
            mDataCache.clear();
            // Dropping the instance means the next getInstance builds a new, empty cache.
            sDataCache = null;
        }
    }
}
