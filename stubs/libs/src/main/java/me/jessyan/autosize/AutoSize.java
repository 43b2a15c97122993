// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSize: rewrites display density so the design size fills the screen.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * density = screen side (px) / design side (dp) along the width or the height; densityDpi = density * 160;
 * scaledDensity = density, times the system font scale unless fonts are excluded. Written into the activity's and the
 * application's DisplayMetrics. Once initialised, every activity (and, with customFragment, every fragment) is
 * adapted when it is created, between the listener's onAdaptBefore and onAdaptAfter.
 */
public final class AutoSize {

    private static boolean sInitialized;

    private AutoSize() {
    }

    /** Initialises from the context's application (the same in every process of this stand-in). */
    public static void initCompatMultiProcess(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof Application) checkAndInit((Application) app);
    }

    /** Initialises once: records the metrics and hooks activity creation and configuration changes. */
    public static synchronized void checkAndInit(Application application) {
        if (sInitialized) return;
        sInitialized = true;
        final AutoSizeConfig config = AutoSizeConfig.getInstance().init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
                if (config.isCustomFragment() && activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager()
                            .registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                                @Override
                                public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                                    adapt(f, activity);
                                }
                            }, true);
                }
                adapt(activity, activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                adapt(activity, activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (newConfig.fontScale > 0) {
                    config.setInitScaledDensity(config.getInitDensity() * newConfig.fontScale);
                }
                onAdaptListener listener = config.getOnAdaptListener();
                if (listener != null) listener.onConfigurationChanged(newConfig);
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    private static void adapt(Object target, Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.isStop() || config.getAutoAdaptStrategy() == null) return;
        onAdaptListener listener = config.getOnAdaptListener();
        if (listener != null) listener.onAdaptBefore(target, activity);
        config.getAutoAdaptStrategy().applyAdapt(target, activity);
        if (listener != null) listener.onAdaptAfter(target, activity);
    }

    /** Adapts {@code activity} to the configured design size along the configured side. */
    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        autoConvertDensity(activity,
                config.isBaseOnWidth() ? config.getDesignWidthInDp() : config.getDesignHeightInDp(), config.isBaseOnWidth());
    }

    /** Adapts {@code activity} so that {@code sizeInDp} fills the screen width ({@code isBaseOnWidth}) or height. */
    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (sizeInDp <= 0) {
            sizeInDp = isBaseOnWidth ? config.getDesignWidthInDp() : config.getDesignHeightInDp();
        }
        apply(activity.getResources(), sizeInDp, isBaseOnWidth);
        Application app = config.getApplication();
        if (app != null) apply(app.getResources(), sizeInDp, isBaseOnWidth);
    }

    static void apply(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int screen = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        if (sizeInDp <= 0 || screen <= 0 || config.getApplication() == null) return;
        float density = screen / sizeInDp;
        float scaledDensity = config.isExcludeFontScale()
                ? density
                : density * (config.getInitScaledDensity() / config.getInitDensity());
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Only dp and sp are rewritten here; the library also rewrites xdpi for its pt, in and mm
        // subunits, which this stub ignores.
        if (config.getUnitsManager().isSupportDP()) {
            dm.density = density;
            dm.densityDpi = (int) (density * 160);
        }
        if (config.getUnitsManager().isSupportSP()) {
            dm.scaledDensity = scaledDensity;
        }
    }
}
