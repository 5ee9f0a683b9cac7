// Stand-in for FlycoAnimation's BaseAnimatorSet: an animation that a dialog plays on its content
// view when it is shown or dismissed.
package com.flyco.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public abstract class BaseAnimatorSet {

    protected long duration = 500;

    /** Builds a fresh animator for the view; one instance may be shared by several dialogs. */
    protected abstract Animator createAnimator(View view);

    /** Plays on the view; endListener (may be null) hears when it ends. */
    public void playOn(View view, AnimatorListenerAdapter endListener) {
        Animator animator = createAnimator(view);
        animator.setDuration(duration);
        if (endListener != null) {
            animator.addListener(endListener);
        }
        animator.start();
    }
}
