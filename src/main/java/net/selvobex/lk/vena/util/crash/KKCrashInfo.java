/*
 * Builds a plain-text report from one Throwable and the time it was recorded. The report has three
 * header lines for the date, the app package and version, and the device and API level, followed
 * by the full stack trace. The report is rebuilt on every toString() call, so the app and device
 * fields are read at that moment.
 */
package net.selvobex.lk.vena.util.crash;

import android.os.Build;

import com.blankj.utilcode.util.AppUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * One crash: its time, the app and device it happened on, and the stack trace. toString() is the
 * text that is stored and later sent to /error.
 */
public class KKCrashInfo {

    private final String date;

    private final Throwable throwable;

    public KKCrashInfo(String date, Throwable throwable) {
        this.date = date;
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        StringWriter trace = new StringWriter();
        // printStackTrace writes the trace, including any cause chain, into the StringWriter, and
        // that text ends the report unchanged.
        throwable.printStackTrace(new PrintWriter(trace));
        return "date: " + date + "\n"
                + "app: " + AppUtils.getAppPackageName() + " " + AppUtils.getAppVersionName()
                + " (" + AppUtils.getAppVersionCode() + ")\n"
                + "device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")\n"
                + trace;
    }
}
