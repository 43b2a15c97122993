// Stand-in for AndroidAutoSize's me.jessyan.autosize.onAdaptListener: told around each adaptation and on config changes.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Configuration;

public interface onAdaptListener {

    /** Before {@code target} (an Activity or Fragment) of {@code activity} is adapted. */
    void onAdaptBefore(Object target, Activity activity);

    /** After {@code target} was adapted. */
    void onAdaptAfter(Object target, Activity activity);

    /** The application's configuration changed. */
    void onConfigurationChanged(Configuration newConfig);
}
