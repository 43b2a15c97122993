/*
 * Wraps one disk cache named "ACache" from CacheDiskUtils and stores strings and Drawables by key,
 * with size and clear operations. Callers share a single instance, created lazily through a holder
 * class.
 */
package net.selvobex.lk.vena.funds.util;

import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.CacheDiskUtils;

public class ACache {

    private final CacheDiskUtils mCacheDiskUtils;

    private ACache() {
        mCacheDiskUtils = CacheDiskUtils.getInstance("ACache");
    }

    public static ACache get() {
        return ACacheHolder.mInStance;
    }

    /**
     * The instance is created once, when get() first loads this holder class, so no explicit
     * locking is needed.
     */
    private static class ACacheHolder {
        private static final ACache mInStance = new ACache();
    }

    public long cacheSize() {
        return mCacheDiskUtils.getCacheSize();
    }

    public void clear() {
        mCacheDiskUtils.clear();
    }

    public String getAsString(String key) {
        return mCacheDiskUtils.getString(key, "");
    }

    public Drawable getDrawable(String key) {
        return mCacheDiskUtils.getDrawable(key);
    }

    public void put(String key, Drawable drawable) {
        mCacheDiskUtils.put(key, drawable);
    }

    public void put(String key, String value) {
        mCacheDiskUtils.put(key, value);
    }
}
