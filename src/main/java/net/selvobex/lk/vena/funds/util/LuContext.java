/*
 * Gets the process Application without a passed-in Context by calling
 * ActivityThread.currentApplication through reflection, then caches it in a static field. Before
 * the first lookup, closeAndroidPDialog runs two reflective steps. Each step has its own try, so a
 * failure in one does not stop the other.
 */
package net.selvobex.lk.vena.funds.util;

import android.app.Application;

import com.blankj.utilcode.util.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LuContext {
    private static Application sApplication;

    private static void closeAndroidPDialog() {
        try {
            Class<?> aClass = ReflectUtils.reflect("android.content.pm.PackageParser$Package").get();
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> aClass = ReflectUtils.reflect("android.app.ActivityThread").get();
            Method declaredMethod = aClass.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver; the returned
            // object is the one whose mHiddenApiWarningShown field is set to true.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = aClass.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Application getContext() {
        // If the lookup throws or yields null, sApplication stays null and the next call runs the
        // whole reflective path again.
        if (sApplication == null) {
            try {
                closeAndroidPDialog();
                Class<?> aClass = Class.forName("android.app.ActivityThread");
                Method m = aClass.getMethod("currentApplication");
                sApplication = (Application) m.invoke(null, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sApplication;
    }
}
