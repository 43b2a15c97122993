/*
 * Static helpers that show Toasty messages, each returning early on a null context or activity or
 * on empty text. Only toastInfo is rate-limited, through the shared mTime timestamp.
 */
package net.selvobex.lk.vena.funds.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import net.selvobex.lk.vena.funds.components.toasty.Toasty;

public class ToastView {
    private static long mTime = 0;

    public static void toastInfo(Context context, String toast) {
        if (context == null || TextUtils.isEmpty(toast)) {
            return;
        }
        long current = System.currentTimeMillis();
        // Shows a toast only when more than 2000 ms have passed since the last one shown. For
        // calls at t and t+1500 ms only the first shows, and skipped calls leave mTime unchanged.
        if (current - mTime > 2000) {
            Toasty.info(context, toast).show();
            mTime = current;
        }
    }

    public static void toastUserInfo(Activity activity, String toast) {
        if (activity == null || TextUtils.isEmpty(toast)) {
            return;
        }
        Toasty.info(activity, toast, 0, true, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 10).show();

    }

    public static void toastHint(Activity activity, String toast) {
        if (activity == null || TextUtils.isEmpty(toast)) {
            return;
        }
        Toasty.info(activity, toast).show();
    }

    public static void toastHintVip(Activity activity, String toast) {
        if (activity == null || TextUtils.isEmpty(toast)) {
            return;
        }
        Toasty.normal(activity, toast).show();
    }
}
