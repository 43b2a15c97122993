/*
 * Installs itself as the process-wide default uncaught-exception handler: init remembers the
 * previous handler and replaces it. Each non-null uncaught throwable is wrapped with a timestamp
 * in a KKCrashInfo and written through KKUtil.saveCrash on a new background thread. The handler
 * then waits three seconds and kills the process. The previous handler is called only when
 * handleException reports false, which happens for a null throwable.
 */
package net.selvobex.lk.vena.util.crash;

import android.app.Application;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.selvobex.lk.vena.hook.LKAccording;
import net.selvobex.lk.vena.util.KKUtil;

@SuppressWarnings("all")
public class KKCrashUtils implements Thread.UncaughtExceptionHandler{

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Lazily created singleton: the holder class is loaded, and the instance built, on the first
     * call.
     */
    public static KKCrashUtils getInstance() {
        return WuYiCrashHolder.mHolder;
    }

    private static class WuYiCrashHolder {
        private static final KKCrashUtils mHolder = new KKCrashUtils();
    }

    /**
     * 处理异常
     *
     * @param e 异常信息
     * @return true：异常已处理；false：异常未处理
     */
    private boolean handleException(Throwable e) {
        if (e == null)
            return false;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");
        final String dateStr = sdf.format(new Date());
        final KKCrashInfo info = new KKCrashInfo(dateStr, e);
        // The save runs on a fresh thread, not the crashing one, and handleException returns
        // without waiting for it; a failed save is only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    onSave(LKAccording.getContext(), info.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        return true;
    }

    /**
     * 保存异常信息
     *
     * @param app  当前应用的Application
     * @param info 异常信息
     */
    private void onSave(Application app, String info) {
        KKUtil.saveCrash(info);
    }

    public void init(Context context) {
        // Must run before a crash for it to be recorded; the kept handler is used only on the
        // null-throwable path in uncaughtException.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // For a non-null throwable handleException always returns true, so this branch runs only
        // for a null e with a previous handler present; every other case falls through to the kill
        // path.
        if (!handleException(e) && mDefaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(t, e);
        } else {
            try {
                // Gives the background save thread, which is not joined, three seconds before the
                // process is killed.
                Thread.sleep(3000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            // Exit status 2, reached only if killProcess has not already ended the process.
            System.exit(2);

        }
    }

}
