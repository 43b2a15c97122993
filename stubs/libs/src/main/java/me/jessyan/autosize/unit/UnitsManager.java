// Stand-in for AndroidAutoSize's me.jessyan.autosize.unit.UnitsManager: which units adaptation rewrites.
package me.jessyan.autosize.unit;

public class UnitsManager {
    private boolean mSupportDP = true;
    private boolean mSupportSP = true;

    /** Whether dp (density, densityDpi) is adapted. */
    public UnitsManager setSupportDP(boolean supportDP) {
        mSupportDP = supportDP;
        return this;
    }

    /** Whether sp (scaledDensity) is adapted. */
    public UnitsManager setSupportSP(boolean supportSP) {
        mSupportSP = supportSP;
        return this;
    }

    public boolean isSupportDP() {
        return mSupportDP;
    }

    public boolean isSupportSP() {
        return mSupportSP;
    }
}
