/*
 * A draggable floating window attached to an Activity's window token through the WindowManager.
 * show() places it, from FloatViewHelper's stored point or a default at the right edge, and
 * retries while the activity has no token. dispatchTouchEvent turns raw touches into window moves
 * clamped to mWindowBorder; on release after a drag it snaps the window to the nearer side edge
 * with an animation, and KKFloatView children are told which side it is on. Every position change
 * goes through notifyView, which stores the point back into FloatViewHelper so a later show()
 * reopens the window there.
 */
package net.selvobex.lk.vena.window.floats;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

@SuppressWarnings("ALL")
public class KKFloatViewLayout extends FrameLayout {
    private static final String TAG = "FloatViewLayout";
    /**
     * Placeholder range; startAnim sets the real from/to values before each run.
     */
    private final ValueAnimator mAnimator = ValueAnimator.ofInt(0, 0);
    private final PointF mLastPoint = new PointF();
    private final PointF mActionDownPoint = new PointF();
    private final PointF mActionUpPoint = new PointF();
    private final PointF mMovePoint = new PointF();
    /**
     * Per-move distance in pixels above which a gesture counts as a drag.
     */
    private final int mTouchSlop;
    private final Rect mFloatingViewRect = new Rect();
    private final RectF mTouchFloatingViewRect = new RectF();
    /**
     * Allowed range for the window's top-left corner, set in onLayout; right and bottom already
     * subtract the float's size.
     */
    private final Rect mWindowBorder = new Rect();
    private final WindowManager mWindowManager;
    private boolean isFullScreen = false;
    /**
     * Float size taken from explicit layout widths and heights in show(); stays 0 for wrap or
     * match sizes, which makes the border the full screen.
     */
    private Point mSize = new Point();
    private boolean isDrag = false;
    private boolean isShow = false;
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private final PointF mInScreen = new PointF();
    /**
     * Offset subtracted from the raw finger point (mInScreen) to get the window corner.
     */
    private final PointF mInView = new PointF();
    /**
     * Recomputed only on up or cancel, so the down and moves of the next gesture still follow the
     * previous gesture's value: while it is true, those events are not passed to the children.
     */
    private boolean consume = false;
    private long mActionDownTime = 0L;
    /**
     * Runs the retries of show(): a view not yet attached would keep them queued until it is.
     */
    private final Handler mRetryHandler = new Handler(Looper.getMainLooper());

    public KKFloatViewLayout(Context context) {
        this(context, null);
    }

    public KKFloatViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KKFloatViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = viewConfiguration.getScaledTouchSlop();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Calls clickFloat on every KKFloatView child whose bounds contain the event point;
     * overlapping children all receive it.
     */
    private void clickFloat(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof KKFloatView) {
                if (isTouchChildView(child, event)) {
                    ((KKFloatView) child).clickFloat();
                }
            }
        }
    }

    /**
     * Returns null until the activity's decor view is attached, which show() treats as a reason to
     * try again later; it also refreshes isFullScreen as a side effect.
     */
    private IBinder getWindowToken(Activity activity) {
        if (activity == null) {
            return null;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return null;
        }
        isFullScreen = ScreenUtils.isFullScreen(activity);
        View decorView = window.getDecorView();
        if (decorView == null) {
            return null;
        }
        return decorView.getWindowToken();
    }

    /**
     * With a right border of 2190, centerX is 1095: an x of 1000 counts as left, and 1095 or more
     * as right.
     */
    private boolean isOnLeft() {
        //窗口在左可拖动区域一半，窗口在右可拖动区域一半
        return windowParams.x < mWindowBorder.centerX();
    }

    /**
     * Child bounds come from getX/getY, which include translation, and are compared with the
     * event's coordinates relative to this layout.
     */
    private boolean isTouchChildView(View child, MotionEvent event) {
        int left = (int) child.getX();
        int right = left + child.getWidth();
        int top = (int) child.getY();
        int bottom = top + child.getHeight();
        mTouchFloatingViewRect.set(left, top, right, bottom);
        float x = event.getX();
        float y = event.getY();
        return mTouchFloatingViewRect.contains(x, y);
    }

    /**
     * Runs on every drag step and animation frame. The position is saved to FloatViewHelper and
     * applied only while attached, and a failing updateViewLayout is printed and skipped; children
     * are notified either way.
     */
    private void notifyView(boolean isTouch) {
        try {
            if (isAttachedToWindow()) {
                FloatViewHelper.getInstance().mStartPoint.set(windowParams.x, windowParams.y);
                FloatViewHelper.getInstance().isStartPointChanged = true;
                mWindowManager.updateViewLayout(this, windowParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onNotifyChildren(isTouch);

    }

    /**
     * Straight-line distance in raw pixels between down and up; e.g. (100,100) to (106,108) gives
     * 10, which is not below the click threshold of 10.
     */
    private double downUpDistance() {
        return Math.sqrt(Math.pow(Math.abs(mActionDownPoint.x - mActionUpPoint.x), 2) + Math.pow(Math.abs(mActionDownPoint.y - mActionUpPoint.y), 2));
    }

    private void onNotifyChildren(boolean isTouch) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof KKFloatView) {
                ((KKFloatView) child).onInvalidate(isOnLeft(), isTouch);
            }
        }
    }

    /**
     * Shorter and longer screen side, so the border is sized as for landscape whatever the
     * rotation.
     */
    private int screenHeight() {
        return Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    }

    private int screenWidth() {
        return Math.max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
    }

    /**
     * Slides x to the side border that isOnLeft picks, over 300 ms, while y is kept. Each frame
     * goes through notifyView(false), so children see the side and the stored start point follows
     * the animation.
     */
    private void startAnim() {
        //左、右
        mAnimator.setIntValues(windowParams.x, isOnLeft() ? mWindowBorder.left : mWindowBorder.right);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setDuration(300L);
        // Clears the previous run's listener so repeated snaps don't stack frame handlers.
        mAnimator.removeAllUpdateListeners();
        mAnimator.addUpdateListener(animation -> {
            windowParams.x = (Integer) animation.getAnimatedValue();
            notifyView(false);
        });
        mAnimator.start();
    }

    /**
     * The new corner is the raw finger point minus mInView, clamped into mWindowBorder on each
     * axis; e.g. a finger at x 2300 with an offset of 40 gives 2260, which is clamped to a right
     * border of 2190.
     */
    private void updateFloatPosition() {
        float newX = mInScreen.x - mInView.x;
        float newY = mInScreen.y - mInView.y;
        if (newX <= mWindowBorder.left) {
            newX = mWindowBorder.left;
        }
        if (newY <= mWindowBorder.top) {
            newY = mWindowBorder.top;
        }
        if (newY >= mWindowBorder.bottom) {
            newY = mWindowBorder.bottom;
        }
        if (newX >= mWindowBorder.right) {
            newX = mWindowBorder.right;
        }
        //position
        windowParams.x = (int) newX;
        windowParams.y = (int) newY;
        notifyView(true);
    }

    public void close() {
        // Drops queued show() retries first, so a pending retry cannot re-add the window after
        // closing.
        mRetryHandler.removeCallbacksAndMessages(null);
        try {
            if (isShow) {
                if (isAttachedToWindow()) {
                    // Removed synchronously and only if attached; isShow is reset even when the
                    // view was not attached.
                    mWindowManager.removeViewImmediate(this);
                }
                isShow = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops the slide to the edge, so it can't move the window under the finger.
                mAnimator.cancel();
                mActionDownPoint.set(event.getRawX(), event.getRawY());
                mActionDownTime = System.currentTimeMillis();
                mLastPoint.set(event.getRawX(), event.getRawY());
                // The offset used by updateFloatPosition: the touch point inside this view plus
                // half of mFloatingViewRect's size.
                mInView.set(event.getX() + (mFloatingViewRect.width() * 0.5f), event.getY() + (mFloatingViewRect.height() * 0.5f));
                mInScreen.set(mLastPoint);
                onNotifyChildren(true);
                isDrag = false;
                break;
            case MotionEvent.ACTION_MOVE://不在边界上，移动窗口位置
                mMovePoint.set(event.getRawX(), event.getRawY());
                float dx = (mMovePoint.x - mLastPoint.x);
                float dy = (mMovePoint.y - mLastPoint.y);
                // Compared with the previous move, not with the down point, so a slow drag made of
                // small steps may never set isDrag; the window follows the finger either way.
                if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                    isDrag = true;
                }
                mInScreen.set(mMovePoint);
                mLastPoint.set(mMovePoint);
                updateFloatPosition();

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mActionUpPoint.set(event.getRawX(), event.getRawY());
                // A press of 500 ms or more, or a drag, counts as consumed; e.g. a 200 ms tap that
                // never passed the slop is not consumed and reaches the children as a normal up.
                consume = Math.abs(System.currentTimeMillis() - mActionDownTime) >= 500L || isDrag;
                // A consumed up reaches the children as a cancel, so a child that had this
                // gesture's down doesn't stay pressed.
                if (consume) event.setAction(MotionEvent.ACTION_CANCEL);
                notifyView(false);
                // Only drags snap to an edge; a long press without a drag leaves the window where
                // it is.
                if (isDrag) {
                    //在边界，开始动画，复位
                    startAnim();
                    isDrag = false;
                }

                // A click needs down and up less than 10 px apart, whatever the hold time or
                // consume, so a long press that stays in place still triggers clickFloat.
                if (downUpDistance() < 10) {
                    clickFloat(event);
                }

                break;
            default:
                break;
        }
        // Cancels, including consumed ups turned into cancels, always reach the children through
        // super.
        if (consume && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int floatWidth = mSize.x;
        int floatHeight = mSize.y;
        BarUtils.getNavBarHeight();
        // Recomputed on each layout pass; e.g. a 1080x2340 screen and a 150x150 float give a
        // border of (0,0)-(2190,930).
        mWindowBorder.set(0, 0, screenWidth() - floatWidth, screenHeight() - floatHeight);
    }

    /**
     * Returns false only when the activity has no window token yet, after posting a retry in 555
     * ms. Every other path returns true, including a finishing activity, where nothing is added
     * and a retry against the top activity is posted for 3 s later.
     */
    public boolean show(Activity activity, FrameLayout.LayoutParams fp) {
        if (isShow) return true;
        int floatX;
        int floatY;
        int floatWidth;
        int floatHeight;

        IBinder activityToken = getWindowToken(activity);
        if (activityToken == null) {
            mRetryHandler.postDelayed(() -> show(activity, fp), 555L);
            return false;
        }

        // A sub-window of the activity's window, hence the token. It is not focusable, so key
        // input stays with the activity, and it may extend past the screen limits.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        windowParams.height = LayoutParams.WRAP_CONTENT;
        windowParams.width = LayoutParams.WRAP_CONTENT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.windowAnimations = android.R.style.Animation_Toast;

        floatX = FloatViewHelper.getInstance().mStartPoint.x;
        // With an explicit width and no saved position, the float starts at the right edge: a
        // longer side of 2340 and a width of 150 give x 2190.
        if (!(fp.width == LayoutParams.MATCH_PARENT || fp.width == LayoutParams.WRAP_CONTENT||FloatViewHelper.getInstance().isStartPointChanged)) {
            floatX = screenWidth() - fp.width;
        }
        floatY = FloatViewHelper.getInstance().mStartPoint.y;
        // Likewise y puts the float's height above the middle: a shorter side of 1080 and a height
        // of 150 give 390.
        if (!(fp.height == LayoutParams.MATCH_PARENT || fp.height == LayoutParams.WRAP_CONTENT||FloatViewHelper.getInstance().isStartPointChanged)) {
            floatY = (int) (screenHeight() * 0.5) - fp.height;
        }
        // Only explicit sizes update mSize, which onLayout uses to size the border.
        if (!(fp.width == LayoutParams.MATCH_PARENT || fp.width == LayoutParams.WRAP_CONTENT)) {
            floatWidth = fp.width;
            mSize.x = floatWidth;
        }
        if (!(fp.height == LayoutParams.MATCH_PARENT || fp.height == LayoutParams.WRAP_CONTENT)) {
            floatHeight = fp.height;
            mSize.y = floatHeight;
        }

        windowParams.x = floatX;
        windowParams.y = floatY;
        windowParams.token = activityToken;
        if (activity.isFinishing()) {
            isShow = false;
            mRetryHandler.postDelayed(() -> show(ActivityUtils.getTopActivity(), fp), 3000L);
            return true;
        }
        // Reached only with a token and a live activity; isShow then makes later show() calls
        // return at once until close().
        mWindowManager.addView(this, windowParams);
        isShow = true;
        return true;
    }

}
