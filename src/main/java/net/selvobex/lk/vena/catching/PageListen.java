/*
 * Hooks every activity in the application through one set of lifecycle callbacks, registered once
 * by initialize() on the lazily built singleton. Creation activates the SDK, forces sensor-driven
 * landscape, initializes the deal helper and fetches the game API address, retrying on the main
 * thread until the configurator is ready. Resume runs an emulator check, refreshes the token and
 * queries history orders, resumes the Lua helper and shows the floating window. Pause, stop and
 * destroy each tear that window down.
 */
package net.selvobex.lk.vena.catching;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ActivityUtils;

import net.selvobex.lk.vena.extra_helper.point.LuaLibUtil;
import net.selvobex.lk.vena.extra_helper.trade.DealHelper;
import net.selvobex.lk.vena.funds.data_config.AuthInfo;
import net.selvobex.lk.vena.hook.LKAccording;
import net.selvobex.lk.vena.stats_request.KKThreadProxy;
import net.selvobex.lk.vena.util.HttpImpl;
import net.selvobex.lk.vena.window.xf.KXF;

/**
 * 页面监听
 *
 */
public class PageListen {

  /**
   * 日志TAG
   */
  private static final String TAG = "PageListen";


  /**
   * Bound to the main looper, so the delayed retries in requestGameApiUrl run on the UI thread.
   */
  private final Handler mHandler;

  /**
   * Set by initialize() so that a second call does not register a second set of lifecycle
   * callbacks.
   */
  private boolean isInit;

  private PageListen() {
    mHandler = new Handler(Looper.getMainLooper());
  }

  public static PageListen get() {
    return SingleHolder.INSTANCE;
  }

  /**
   * Holder idiom: INSTANCE is created when get() first loads this class, and class initialization
   * guarantees there is only one.
   */
  private static final class SingleHolder {
    private static final PageListen INSTANCE = new PageListen();
  }

  /**
   * Reached from pause, stop and destroy, so it can run several times for the same activity.
   */
  private void onHideFloating(Activity activity) {
    KXF.getInstance().onDestroy(activity);
  }

  private void onShowFloating(Activity activity) {
    Log.d(TAG, "onShowFloating: logInUser11= " + LKAccording.userEvent().loginUserInfo());
    KXF.getInstance().onCreate();
    KXF.getInstance().hintUserInfo();
    LKAccording.updateEvent().showDialog();
  }

  /**
   * 查询是否需要触发的WuYi数据
   *
   * @param activity activity
   */
  private void queryWuYiConfig(Activity activity) {
    final String clzName = activity.getClass().getSimpleName();
    // Nothing runs until the configurator is ready. Once it is, the token is refreshed even when
    // the user turns out to be logged out below.
    if (!LKAccording.getConfigurator().isReady()) {
      return;
    }

    KKThreadProxy.refreshToken(activity);

    if (AuthInfo.isLoginOut()) {
      return;
    }

    // The flag is true only when the resumed activity's simple class name is exactly "AuthBroad".
    DealHelper.getInstance()
        .queryHistoryOrder(activity, clzName.equals("AuthBroad"));

  }

  /**
   * 注册activity的生命周期
   */
  private void registerLifecycle() {
    Application application = LKAccording.getContext();

    application.registerActivityLifecycleCallbacks(
        new Application.ActivityLifecycleCallbacks() {
          @Override
          public void onActivityCreated(@NonNull Activity activity,
              @Nullable Bundle savedInstanceState) {

            Log.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());

            //激活应用
            LKAccording.init();

            // Every activity created in the app is forced into landscape that follows the sensor.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            //激活wuYi的应用
            DealHelper.getInstance().init(activity);
            //获取游戏接口的地址
            requestGameApiUrl(activity);
          }

          @Override
          public void onActivityStarted(@NonNull Activity activity) {
            Log.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
          }

          @Override
          public void onActivityResumed(@NonNull Activity activity) {
            Log.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
            HttpImpl.getInstance().isEmulator();

            queryWuYiConfig(activity);

            LuaLibUtil.getInstance().onResume();
            onShowFloating(activity);


          }

          @Override
          public void onActivityPaused(@NonNull Activity activity) {
            Log.d(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
            LuaLibUtil.getInstance().onPause();
            onHideFloating(activity);
          }

          @Override
          public void onActivityStopped(@NonNull Activity activity) {
            Log.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
            onHideFloating(activity);
          }

          @Override
          public void onActivitySaveInstanceState(@NonNull Activity activity,
              @NonNull Bundle outState) {
          }

          @Override
          public void onActivityDestroyed(@NonNull Activity activity) {
            Log.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
            onHideFloating(activity);
          }
        });
  }

  /**
   * 获取游戏接口的地址，配置未就绪时延迟重试
   */
  private void requestGameApiUrl(Activity activity) {
    if (LKAccording.getConfigurator().isReady()) {
      KKThreadProxy.getGameApi(activity);
    } else {
      // Retries after 555 ms against whatever activity is on top at that moment, not the one
      // passed in. For example, if the config becomes ready after 1 s, the checks at 0 and 555 ms
      // fail and the check at 1110 ms calls getGameApi.
      mHandler.postDelayed(() -> requestGameApiUrl(ActivityUtils.getTopActivity()), 555);
    }
  }

  /**
   * 初始化操作，注册页面生命周期
   */
  public void initialize() {

    if (isInit) {
      return;
    }

    isInit = true;

    registerLifecycle();

  }

}
