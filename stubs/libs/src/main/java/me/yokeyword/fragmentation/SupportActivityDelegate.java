// Stand-in for Fragmentation's me.yokeyword.fragmentation.SupportActivityDelegate: the activity side of the fragment stack.
package me.yokeyword.fragmentation;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Does the work of an {@link ISupportActivity} (which must be a {@link FragmentActivity}). The host forwards
 * onBackPressed → {@link #onBackPressed()}; its default onBackPressedSupport → {@link #onBackPressedSupport()}.
 * <p>
 * The back press runs through the activity's OnBackPressedDispatcher, where this delegate's callback sits above the
 * FragmentManager's (so the root page is never popped by it) and below callbacks added later (an open popup's).
 */
public class SupportActivityDelegate {

    private final ISupportActivity mSupport;
    private final FragmentActivity mActivity;
    private final OnBackPressedCallback mBackCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (!dispatchBackPressed(mActivity.getSupportFragmentManager())) {
                mSupport.onBackPressedSupport();
            }
        }
    };

    public SupportActivityDelegate(ISupportActivity support) {
        if (!(support instanceof FragmentActivity)) {
            throw new IllegalArgumentException("ISupportActivity must be a FragmentActivity");
        }
        mSupport = support;
        mActivity = (FragmentActivity) support;
        // Runs after FragmentActivity's own listener, which registers the FragmentManager's callback.
        mActivity.addOnContextAvailableListener(context ->
                mActivity.getOnBackPressedDispatcher().addCallback(mActivity, mBackCallback));
    }

    /**
     * Runs the back press through the dispatcher: to a callback added later (an open popup) if any, else to the
     * visible pages, deepest first (a page's visible child before the page), and when none handles it to the
     * activity's {@link ISupportActivity#onBackPressedSupport()}.
     */
    public void onBackPressed() {
        // The library puts the back press on its own action queue; this stub sends it through the
        // dispatcher, so a callback added later gets it first.
        mActivity.getOnBackPressedDispatcher().onBackPressed();
    }

    /** Pops the top page while more than the root is on the activity's stack, else finishes the activity. */
    public void onBackPressedSupport() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            SupportFragmentDelegate.popOf(fm);
        } else {
            ActivityCompat.finishAfterTransition(mActivity);
        }
    }

    /** Puts the first page of the activity's stack into {@code containerId}. */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        SupportFragmentDelegate.loadRoot(mActivity.getSupportFragmentManager(), containerId, toFragment);
    }

    private static boolean dispatchBackPressed(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden() && f.isResumed()) {
                if (dispatchBackPressed(f.getChildFragmentManager())) return true;
                return ((ISupportFragment) f).onBackPressedSupport();
            }
        }
        return false;
    }
}
