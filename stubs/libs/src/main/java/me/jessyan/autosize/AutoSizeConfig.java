// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSizeConfig: the design and screen sizes adaptation works from.
package me.jessyan.autosize;

import android.app.Application;
import android.util.DisplayMetrics;

import me.jessyan.autosize.unit.UnitsManager;

public class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private Application mApplication;
    private float mInitDensity;
    private int mInitDensityDpi;
    private float mInitScaledDensity;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mDesignWidthInDp;
    private int mDesignHeightInDp;
    private boolean mBaseOnWidth = true;
    private boolean mCustomFragment;
    private boolean mExcludeFontScale;
    private boolean mVertical;
    private boolean mStop;
    private AutoAdaptStrategy mAutoAdaptStrategy = new DefaultAutoAdaptStrategy();
    private onAdaptListener mOnAdaptListener;
    private final UnitsManager mUnitsManager = new UnitsManager();

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /** Records the application and its unadapted display metrics and screen size. */
    AutoSizeConfig init(Application application) {
        // The library's init may run only once, reads the design size from manifest meta-data and
        // registers the callbacks that adapt each Activity; this stub only records the metrics.
        mApplication = application;
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        mInitDensity = dm.density;
        mInitDensityDpi = dm.densityDpi;
        mInitScaledDensity = dm.scaledDensity;
        if (mScreenWidth == 0) mScreenWidth = dm.widthPixels;
        if (mScreenHeight == 0) mScreenHeight = dm.heightPixels;
        return this;
    }

    Application getApplication() {
        return mApplication;
    }

    float getInitDensity() {
        return mInitDensity;
    }

    int getInitDensityDpi() {
        return mInitDensityDpi;
    }

    float getInitScaledDensity() {
        return mInitScaledDensity;
    }

    void setInitScaledDensity(float scaledDensity) {
        mInitScaledDensity = scaledDensity;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public AutoSizeConfig setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
        return this;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public AutoSizeConfig setScreenHeight(int screenHeight) {
        mScreenHeight = screenHeight;
        return this;
    }

    public int getDesignWidthInDp() {
        return mDesignWidthInDp;
    }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        // The library rejects a design width of 0 or less; this stub stores any value.
        mDesignWidthInDp = designWidthInDp;
        return this;
    }

    public int getDesignHeightInDp() {
        return mDesignHeightInDp;
    }

    public AutoSizeConfig setDesignHeightInDp(int designHeightInDp) {
        mDesignHeightInDp = designHeightInDp;
        return this;
    }

    public boolean isBaseOnWidth() {
        return mBaseOnWidth;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        mBaseOnWidth = baseOnWidth;
        return this;
    }

    public boolean isCustomFragment() {
        return mCustomFragment;
    }

    /** Fragments are adapted too when they are created. */
    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        mCustomFragment = customFragment;
        return this;
    }

    public boolean isExcludeFontScale() {
        return mExcludeFontScale;
    }

    /** true: sp ignores the system font scale (scaledDensity = density). */
    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        mExcludeFontScale = excludeFontScale;
        return this;
    }

    public boolean isVertical() {
        return mVertical;
    }

    public AutoSizeConfig setVertical(boolean vertical) {
        mVertical = vertical;
        return this;
    }

    public AutoAdaptStrategy getAutoAdaptStrategy() {
        return mAutoAdaptStrategy;
    }

    public AutoSizeConfig setAutoAdaptStrategy(AutoAdaptStrategy autoAdaptStrategy) {
        mAutoAdaptStrategy = autoAdaptStrategy;
        return this;
    }

    public onAdaptListener getOnAdaptListener() {
        return mOnAdaptListener;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener listener) {
        mOnAdaptListener = listener;
        return this;
    }

    public UnitsManager getUnitsManager() {
        return mUnitsManager;
    }

    public boolean isStop() {
        return mStop;
    }

    /** Adaptation runs (again) with the values now set. */
    public void restart() {
        // The library also re-registers its activity lifecycle callbacks here; this stub only
        // clears the flag.
        mStop = false;
    }
}
