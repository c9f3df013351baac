package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.ui2.RideDetailFragment;

/**
 * Restarts an animation when it ends. Kind 3: the pulse of the ride screen's priority image runs
 * again while the screen shows.
 */
public final class AnimatorEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final RideDetailFragment fragment;

    public AnimatorEndListener(int kind, RideDetailFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (this.kind == 3 && this.fragment.isAdded()) {
            this.fragment.pulseAnimator.start();
        }
    }
}
