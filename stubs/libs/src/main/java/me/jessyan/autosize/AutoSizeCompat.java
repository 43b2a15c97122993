// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSizeCompat: adapts a Resources object directly.
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {

    private AutoSizeCompat() {
    }

    /** Writes the configured design size's density into {@code resources} (nothing before AutoSize is set up). */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        AutoSize.apply(resources,
                config.isBaseOnWidth() ? config.getDesignWidthInDp() : config.getDesignHeightInDp(), config.isBaseOnWidth());
    }
}
