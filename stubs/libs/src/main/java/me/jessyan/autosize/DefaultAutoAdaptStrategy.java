// Stand-in for AndroidAutoSize's me.jessyan.autosize.DefaultAutoAdaptStrategy: CustomAdapt pages use their own size.
package me.jessyan.autosize;

import android.app.Activity;

import me.jessyan.autosize.internal.CustomAdapt;

/** A {@link CustomAdapt} target adapts to its own design size, any other to the configured one. */
public class DefaultAutoAdaptStrategy implements AutoAdaptStrategy {

    @Override
    public void applyAdapt(Object target, Activity activity) {
        // Unlike the library, this stub adapts CancelAdapt targets instead of skipping them.
        if (target instanceof CustomAdapt) {
            CustomAdapt custom = (CustomAdapt) target;
            AutoSize.autoConvertDensity(activity, custom.getSizeInDp(), custom.isBaseOnWidth());
        } else {
            AutoSize.autoConvertDensityOfGlobal(activity);
        }
    }
}
