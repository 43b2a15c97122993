// Stands in for the SDK's vendored copy of the LitePal database library (com.example.litepal), with only the
// members the SDK calls, written over Android's SQLite.
package com.example.litepal;

import android.app.Application;

/**
 * The running Application, found without any init call (it is read before LitePal.initialize()).
 */
public final class AppGlobals {

    /**
     * Cached after the first successful lookup and guarded by getApplication's class lock.
     */
    private static Application sApplication;

    private AppGlobals() {
    }

    /**
     * Null only while the process has no Application yet.
     */
    public static synchronized Application getApplication() {
        if (sApplication == null) {
            try {
                // Reflection reaches the hidden framework method currentApplication, which returns
                // null before the Application exists; a null result is not cached, so the next
                // call tries again.
                sApplication = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                // Reflection failures are rethrown unchecked.
                throw new IllegalStateException("The Application can't be found", e);
            }
        }
        return sApplication;
    }
}
