// Stand-in for Fragmentation's me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator: horizontal slide transitions.
package me.yokeyword.fragmentation.anim;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * A new page slides in from the right over the current one, which slides out to the left; a pop reverses it.
 */
public class DefaultHorizontalAnimator extends FragmentAnimator {

    /**
     * The library's version sets anim resource ids rather than building Animation objects in code.
     */
    private static final long DURATION = 300L;

    @Override
    public Animation createEnter() {
        return slide(1f, 0f);
    }

    @Override
    public Animation createExit() {
        return slide(0f, -1f);
    }

    @Override
    public Animation createPopEnter() {
        return slide(-1f, 0f);
    }

    @Override
    public Animation createPopExit() {
        return slide(0f, 1f);
    }

    private static Animation slide(float fromX, float toX) {
        TranslateAnimation a = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        a.setDuration(DURATION);
        a.setInterpolator(new DecelerateInterpolator());
        return a;
    }
}
