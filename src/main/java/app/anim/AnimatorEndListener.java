package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;

import app.ui2.RideDetailFragment;

/**
 * End of an animation. Kind 3: the stopped-time icon of the ride screen blinks again while the
 * stopped time runs, and otherwise fades back to its resting look.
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
        if (this.kind == 3) {
            if (this.fragment.loadedFlag) {
                this.fragment.pulseAnimator.start();
            } else {
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this.fragment.pulseImage, "alpha", 1.0F, 0.2F);
                fadeOut.setDuration(450L);
                fadeOut.start();
            }
        }
    }
}
