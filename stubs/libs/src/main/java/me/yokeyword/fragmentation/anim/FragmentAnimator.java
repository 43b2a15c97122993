// Stand-in for Fragmentation's me.yokeyword.fragmentation.anim.FragmentAnimator: a page's transition animations.
package me.yokeyword.fragmentation.anim;

import android.view.animation.Animation;

/**
 * The animations a page runs when it is started (enter), covered by a new page (exit), uncovered by a pop
 * (popEnter) and popped (popExit). This base runs none (null).
 */
public class FragmentAnimator {

    /**
     * The library's FragmentAnimator holds anim resource ids, not Animation factories.
     */
    public Animation createEnter() {
        return null;
    }

    public Animation createExit() {
        return null;
    }

    public Animation createPopEnter() {
        return null;
    }

    public Animation createPopExit() {
        return null;
    }
}
