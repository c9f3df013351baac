/*
 * Animates the shadow elevation of the owner's MaterialShapeDrawable, and each subclass supplies
 * the target. The start and target are captured on the first frame, not at construction, so the
 * listener can be built ahead of time. Each frame sets a linearly interpolated elevation, and the
 * end of the animation sets the exact target and re-arms the listener for the next run.
 */
package midemex.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.google.android.material.shape.MaterialShapeDrawable;

public abstract class ShadowAnimatorListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
    /**
     * False until the first frame of a run, and reset by onAnimationEnd.
     */
    public boolean started;
    public float startValue;
    public float targetValue;
    public final OffsetOwner owner;

    public ShadowAnimatorListener(OffsetOwner offsetOwner) {
        super();
        this.owner = offsetOwner;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        // targetValue is set only during updates, so an animation that ends before any frame
        // applies the previous run's target, or 0 before the first run.
        float f = (int) this.targetValue;
        OffsetOwner offsetOwner = this.owner;
        MaterialShapeDrawable shadowListener = offsetOwner.shadowListener;
        if (shadowListener != null) {
            shadowListener.setElevation(f);
        }
        this.started = false;
    }

    public abstract float getTargetValue();

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Capture the start and target values on the first frame
        if (!this.started) {
            OffsetOwner offsetOwner = this.owner;
            MaterialShapeDrawable shadowListener = offsetOwner.shadowListener;
            // With no drawable the run starts from 0, and each frame below skips setting the
            // elevation.
            this.startValue = shadowListener == null ? 0.0f : shadowListener.getElevation();
            this.targetValue = getTargetValue();
            this.started = true;
        }
        float f = this.startValue;
        // Values are truncated to whole numbers. With start 2, target 8 and fraction 0.3, 2 + 1.8
        // = 3.8 becomes 3.
        float animatedFraction = (int) ((valueAnimator.getAnimatedFraction() * (this.targetValue - f)) + f);
        MaterialShapeDrawable shadowListener2 = this.owner.shadowListener;
        if (shadowListener2 != null) {
            shadowListener2.setElevation(animatedFraction);
        }
    }
}
