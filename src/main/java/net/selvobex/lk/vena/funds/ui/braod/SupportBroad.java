/*
 * Activity base that hands its page stack to a SupportActivityDelegate built with the activity
 * itself. The back press and loading of the root page both go through that delegate, and
 * hideSoftInput closes the keyboard for this window.
 */
package net.selvobex.lk.vena.funds.ui.braod;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import me.yokeyword.fragmentation.ISupportActivity;
import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivityDelegate;

/**
 * The SDK's activity base: an activity hosting a stack of pages (me.yokeyword.fragmentation).
 * A back press goes to the visible pages first; if none takes it, to onBackPressedSupport().
 */
public class SupportBroad extends AppCompatActivity implements ISupportActivity {

    private final SupportActivityDelegate mDelegate = new SupportActivityDelegate(this);

    @Override
    public SupportActivityDelegate getSupportDelegate() {
        return mDelegate;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        // Every system back press goes to the delegate; super is never called here.
        mDelegate.onBackPressed();
    }

    /**
     * No page took the back press: pops the top page, or finishes with only the root left.
     */
    @Override
    public void onBackPressedSupport() {
        mDelegate.onBackPressedSupport();
    }

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        mDelegate.loadRootFragment(containerId, toFragment);
    }

    public void hideSoftInput() {
        // With nothing focused, the decor view's token still names this window, so the keyboard
        // can be hidden anyway. If the manager is null, nothing happens.
        View view = getCurrentFocus() != null ? getCurrentFocus() : getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
