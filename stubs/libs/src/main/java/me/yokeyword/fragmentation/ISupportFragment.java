// Stand-in for Fragmentation's me.yokeyword.fragmentation.ISupportFragment: a page on the fragment stack.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * A Fragment that runs on the stack kept by {@link SupportFragmentDelegate}. The delegate calls these back.
 */
public interface ISupportFragment {

    SupportFragmentDelegate getSupportDelegate();

    /** Called once per view, just before the first {@link #onSupportVisible()}. */
    void onLazyInitView(Bundle savedInstanceState);

    /** The page became visible to the user (resumed, not hidden, its parent page visible). */
    void onSupportVisible();

    /** The page stopped being visible to the user. */
    void onSupportInvisible();

    /** Back press reached this page (deepest visible page first); true = handled. */
    boolean onBackPressedSupport();

    /** Animations of this page when it is started, covered, uncovered and popped. */
    FragmentAnimator onCreateFragmentAnimator();
}
