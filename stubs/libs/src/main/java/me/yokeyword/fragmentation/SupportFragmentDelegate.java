// Stand-in for Fragmentation's me.yokeyword.fragmentation.SupportFragmentDelegate: the fragment stack and page visibility.
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Does the work of a page ({@link ISupportFragment}, which must be a {@link Fragment}).
 * <p>
 * Stack: {@link #loadRootFragment} puts the first page into a container of this page's child FragmentManager,
 * {@link #start} puts a page over this one (same FragmentManager and container; this one is hidden), {@link #pop}
 * and {@link #popChild} take the top page off. Every page, the root too, is one back-stack entry, so a stack that
 * holds only its root has a back-stack count of 1.
 * <p>
 * Visibility: the page is visible while it is resumed, not hidden and its parent page is visible;
 * {@link ISupportFragment#onLazyInitView} runs before the first {@link ISupportFragment#onSupportVisible} of each view.
 * <p>
 * The host Fragment forwards to it: onAttach → {@link #onAttach()}, onCreate → {@link #onCreate(Bundle)},
 * onCreateAnimation → {@link #onCreateAnimation}, onResume → {@link #onResume()}, onPause → {@link #onPause()},
 * onHiddenChanged → {@link #onHiddenChanged(boolean)}, onDestroyView → {@link #onDestroyView()}.
 */
public class SupportFragmentDelegate {

    private final ISupportFragment mSupport;
    private final Fragment mFragment;
    private FragmentActivity mActivity;
    private Bundle mSavedInstanceState;
    private boolean mSupportVisible;
    private boolean mLazyInitDone;

    public SupportFragmentDelegate(ISupportFragment support) {
        if (!(support instanceof Fragment)) {
            throw new IllegalArgumentException("ISupportFragment must be a Fragment");
        }
        mSupport = support;
        mFragment = (Fragment) support;
    }

    // ---- lifecycle, forwarded by the host Fragment ----

    public void onAttach() {
        mActivity = mFragment.requireActivity();
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    public void onCreate(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
    }

    /**
     * A push runs with transit OPEN, its pop with CLOSE: the entering page plays enter / popEnter, the leaving page
     * exit / popExit of its own {@link ISupportFragment#onCreateFragmentAnimator()}. A root page loads without one.
     */
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        FragmentAnimator animator;
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            animator = mSupport.onCreateFragmentAnimator();
            return animator == null ? null : (enter ? animator.createEnter() : animator.createExit());
        }
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            animator = mSupport.onCreateFragmentAnimator();
            return animator == null ? null : (enter ? animator.createPopEnter() : animator.createPopExit());
        }
        return null;
    }

    public void onResume() {
        if (!mSupportVisible && !mFragment.isHidden() && isParentVisible()) {
            dispatchSupportVisible(true);
        }
    }

    public void onPause() {
        if (mSupportVisible) {
            dispatchSupportVisible(false);
        }
    }

    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (mSupportVisible) dispatchSupportVisible(false);
        } else if (!mSupportVisible && mFragment.isResumed() && isParentVisible()) {
            dispatchSupportVisible(true);
        }
    }

    public void onDestroyView() {
        if (mSupportVisible) dispatchSupportVisible(false);
        mLazyInitDone = false;
    }

    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    /** Default animator of a page: horizontal slides. */
    public FragmentAnimator onCreateFragmentAnimator() {
        // In the library a page's default animator comes from its activity and is vertical; this
        // stub defaults to horizontal slides.
        return new DefaultHorizontalAnimator();
    }

    // ---- stack ----

    /** Puts {@code toFragment} over this page, in this page's FragmentManager and container. */
    public void start(ISupportFragment toFragment) {
        FragmentManager fm = mFragment.getParentFragmentManager();
        Fragment to = (Fragment) toFragment;
        String tag = to.getClass().getName();
        fm.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(mFragment.getId(), to, tag)
                .hide(mFragment)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /** Replaces this page on its stack by {@code toFragment}: this page is popped, then the new one started. */
    public void startWithPop(ISupportFragment toFragment) {
        FragmentManager fm = mFragment.getParentFragmentManager();
        if (fm.isStateSaved()) return;
        int containerId = mFragment.getId();
        Fragment below = null;
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.indexOf(mFragment) - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f.getId() == containerId && f instanceof ISupportFragment) {
                below = f;
                break;
            }
        }
        fm.popBackStack();
        Fragment to = (Fragment) toFragment;
        String tag = to.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .add(containerId, to, tag);
        if (below != null) ft.hide(below);
        ft.addToBackStack(tag).commitAllowingStateLoss();
    }

    /** Takes the top page off the stack this page is on; the page below shows again. */
    public void pop() {
        popOf(mFragment.getParentFragmentManager());
    }

    /** Takes the top page off this page's child stack. */
    public void popChild() {
        popOf(mFragment.getChildFragmentManager());
    }

    /** Puts the first page of this page's child stack into {@code containerId}. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        loadRoot(mFragment.getChildFragmentManager(), containerId, toFragment);
    }

    public void hideSoftInput() {
        View view = mFragment.getView();
        Context context = mFragment.getContext();
        if (view == null || context == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment toFragment) {
        Fragment to = (Fragment) toFragment;
        String tag = to.getClass().getName();
        fm.beginTransaction()
                .add(containerId, to, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    static void popOf(FragmentManager fm) {
        // The library pops even after the state is saved, allowing state loss; this stub skips the
        // pop then.
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
            fm.popBackStack();
        }
    }

    // ---- visibility ----

    private boolean isParentVisible() {
        Fragment parent = mFragment.getParentFragment();
        if (parent instanceof ISupportFragment) {
            return ((ISupportFragment) parent).getSupportDelegate().isSupportVisible();
        }
        return parent == null || (parent.isResumed() && !parent.isHidden());
    }

    private void dispatchSupportVisible(boolean visible) {
        mSupportVisible = visible;
        if (visible) {
            if (!mLazyInitDone) {
                mLazyInitDone = true;
                mSupport.onLazyInitView(mSavedInstanceState);
            }
            mSupport.onSupportVisible();
        } else {
            mSupport.onSupportInvisible();
        }
        if (!mFragment.isAdded()) return;
        for (Fragment child : mFragment.getChildFragmentManager().getFragments()) {
            if (!(child instanceof ISupportFragment)) continue;
            SupportFragmentDelegate d = ((ISupportFragment) child).getSupportDelegate();
            if (visible) {
                if (!d.mSupportVisible && child.isResumed() && !child.isHidden()) d.dispatchSupportVisible(true);
            } else if (d.mSupportVisible) {
                d.dispatchSupportVisible(false);
            }
        }
    }
}
