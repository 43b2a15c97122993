// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoAdaptStrategy: how one page is adapted.
package me.jessyan.autosize;

import android.app.Activity;

public interface AutoAdaptStrategy {

    /** Adapts {@code target} (an Activity or Fragment) shown in {@code activity}. */
    void applyAdapt(Object target, Activity activity);
}
