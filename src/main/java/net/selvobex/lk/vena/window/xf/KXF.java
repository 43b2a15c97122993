/*
 * Keeps one floating user icon and a one-off notice overlay on top of the current activity.
 * onCreate shows the icon only when the configurator is ready, a game background exists, the top
 * activity is not a KBaseBroad and the user is logged in. In every other case it tears down
 * through onDestroy, which posts mFloatingRun to the main looper every 555 ms until a show
 * succeeds. hintUserInfo shows a user-info toast and any notice stored by setNotice, but only
 * after mHintUserInfo is set true. isShowFloating and mIconFloatView tie onCreate, onDestroy and
 * setFloat together.
 */
package net.selvobex.lk.vena.window.xf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DebouncingUtils;
import com.blankj.utilcode.util.SizeUtils;

import kotlin.Unit;

import net.selvobex.lk.vena.funds.data_config.AuthInfo;
import net.selvobex.lk.vena.funds.data_config.AuthUser;
import net.selvobex.lk.vena.funds.ui.braod.KBaseBroad;
import net.selvobex.lk.vena.funds.util.ToastView;
import net.selvobex.lk.vena.hook.LKAccording;
import net.selvobex.lk.vena.reword.PresentPackBroad;
import net.selvobex.lk.vena.window.floats.FloatViewHelper;
import net.selvobex.lk.vena.window.floats.KKIconFloatView;
import net.selvobex.lk.vena.window.floats.KKNoticeFloating;

public class KXF {
    private KKIconFloatView mIconFloatView;
    private String mNotice = "";
    /**
     * True only after createFloatView reports success; while it is false, onDestroy and
     * mFloatingRun keep scheduling new attempts.
     */
    private boolean isShowFloating = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // keeps retrying to show the floating icon until it is shown
    private final Runnable mFloatingRun = new Runnable() {
        @Override
        public void run() {
            // onCreate updates isShowFloating itself, so the check below reads the result of this
            // attempt.
            onCreate();
            if (!isShowFloating) {
                mHandler.postDelayed(mFloatingRun, 555);
                return;
            }
            mHandler.removeCallbacks(mFloatingRun);
        }
    };
    private KKNoticeFloating mNoticeFloating = null;
    /**
     * Callers must set this true before hintUserInfo, which returns early otherwise and clears it
     * after the toast, so each request yields one toast.
     */
    public boolean mHintUserInfo = false;

    private KXF() {
    }

    private void close() {
        FloatViewHelper.getInstance().closeFloatView(mIconFloatView);
    }

    private static final class ManagerHolder {
        private static final KXF HOLDER = new KXF();
    }

    public static KXF getInstance() {
        return ManagerHolder.HOLDER;
    }

    /**
     * True means no hint: there is no top activity, the top activity is a KBaseBroad, no hint was
     * requested, or the user is logged out.
     */
    private boolean isHintUserInfoBlocked() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return true;
        if (activity instanceof KBaseBroad) {
            return true;
        }
        if (!mHintUserInfo) return true;
        return LKAccording.userEvent().isLogOut();
    }

    /**
     * Because a shown icon also counts as blocked, calling onCreate while the icon is visible
     * closes it and schedules a rebuild 555 ms later.
     */
    private boolean isFloatingBlocked() {
        if (!LKAccording.getConfigurator().isReady()) return true;
        if (LKAccording.getConfigurator().getGameBackground() == null) return true;
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return true;
        if (activity instanceof KBaseBroad) {
            return true;
        }
        if (isShowFloating) return true;
        return LKAccording.userEvent().isLogOut();
    }

    public void FloatClick(Activity activity, String value) {
        // A logged-out user gets the login flow and a logged-in user gets the user center.
        if (AuthInfo.isLoginOut()) {
            LKAccording.userEvent().onLogin(activity, null);
        } else {
            LKAccording.userEvent().enterUserCenter(activity);
        }
    }

    //显示 notice
    public void hintUserInfo() {
        if (isHintUserInfoBlocked()) {
            return;
        }
        Activity activity = ActivityUtils.getTopActivity();

        AuthUser user = LKAccording.userEvent().loginUserInfo();
        if (LKAccording.userEvent().isLogOut() || user == null) return;
        String mTips = user.getTips();
        int vipIndex = user.getVipIndex();
        int mYz = user.getMYz();

        if (vipIndex == 0 && mYz == 0) {
            ToastView.toastUserInfo(activity, mTips);
        } else {
            ToastView.toastUserInfo(activity, mTips);
        }
        mHintUserInfo = false;
        // Only one notice overlay exists at a time, and an empty or null notice shows nothing.
        if (mNoticeFloating != null) return;
        if (mNotice == null || "".equals(mNotice)) return;
        mNoticeFloating = new KKNoticeFloating(activity);
        mNoticeFloating.setContent(mNotice);
        // On close the view is removed and both the text and the reference are cleared, so the
        // notice is not shown again and a later setNotice can show a new one.
        mNoticeFloating.onCloseView(() -> {
            FloatViewHelper.getInstance().closeFloatView(mNoticeFloating);
            mNotice = "";
            mNoticeFloating = null;
            return Unit.INSTANCE;
        });
        FloatViewHelper.getInstance()
                .createFloatView(mNoticeFloating,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void onRead() {
    }

    public void onCreate() {
        if (isFloatingBlocked()) {
            isShowFloating = false;
            onDestroy(null);
            return;
        }
        if (!isShowFloating) {
            // Removes any earlier icon before building a new one.
            close();

            AuthUser logInUser;
            logInUser = AuthInfo.getLogInUser();
            Activity activity = ActivityUtils.getTopActivity();
            mIconFloatView = new KKIconFloatView(activity);
            mIconFloatView.setIcon(logInUser.getVipIndex(), logInUser.getMYz(), false, true);

            onRead();
            // The tap handler reuses the logInUser captured here, and DebouncingUtils lets rapid
            // repeated taps on the same view open PresentPackBroad only once.
            mIconFloatView.setClickFloat(() -> {
                mIconFloatView.readIcon().setVisibility(View.GONE);
                if (LKAccording.userEvent().isLogOut()) {
                    onDestroy(null);
                    return;
                }
                mIconFloatView.setIcon(logInUser.getVipIndex(), logInUser.getMYz(),
                        false, true);
                if (DebouncingUtils.isValid(mIconFloatView)) {
                    PresentPackBroad.entry(ActivityUtils.getTopActivity());
                }
            });
            // A 50 dp square icon, centred in its container.
            int mSize = SizeUtils.dp2px(50);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mSize, mSize);
            mIconFloatView.setLayoutParams(layoutParams);
            layoutParams.gravity = Gravity.CENTER;
            // The success flag decides whether retries stop; on failure the pending run keeps
            // retrying.
            isShowFloating = FloatViewHelper.getInstance().createFloatView(mIconFloatView, layoutParams);
            if (isShowFloating) {
                mHandler.removeCallbacks(mFloatingRun);
            }
        }
    }

    public void onDestroy(Activity activity) {
        // A null activity passes this check, so onDestroy(null) always tears down and reschedules.
        if (activity instanceof KBaseBroad) {
            return;
        }

        // With nothing to close, it only restarts the timer; removeCallbacks first keeps at most
        // one retry pending.
        if (!isShowFloating && this.mIconFloatView == null) {
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
            return;
        }
        // After teardown a rebuild is always scheduled, so every onDestroy outside a KBaseBroad
        // leads to another onCreate attempt 555 ms later.
        close();
        mIconFloatView = null;
        isShowFloating = false;
        mHandler.removeCallbacks(mFloatingRun);
        mHandler.postDelayed(mFloatingRun, 555);
    }

    /**
     * refresh floating icon and level
     *
     * @param vipIndex vip
     * @param yz       yz
     */
    public void setFloat(int vipIndex, int yz) {
        // Does nothing until onCreate has built an icon.
        if (this.mIconFloatView != null) {
            this.mIconFloatView.setIcon(vipIndex, yz, false, true);
        }
    }

    /**
     * store the notice shown with the next user info hint
     *
     * @param notice info
     */
    public void setNotice(String notice) {
        // A null notice keeps the previous one, while an empty string suppresses the notice
        // because hintUserInfo skips empty text.
        if (notice == null) return;
        mNotice = notice;
    }
}
