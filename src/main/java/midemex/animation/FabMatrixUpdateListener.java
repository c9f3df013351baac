/*
 * Drives one frame of the floating action button's show or hide animation. Each update reads the
 * animator's current value and sets the fab's alpha, X and Y scale, and the controller's image
 * scale from their start and end values. It then asks the controller to rebuild the image matrix
 * for that scale and applies the matrix to the fab. The one Matrix passed in is reused on every
 * frame.
 */
package midemex.animation;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabMatrixUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FabController controller;
    public final float startAlpha;
    public final float endAlpha;
    public final float startScaleX;
    public final float endScale;
    public final float startScaleY;
    public final float startImageScale;
    public final float endImageScale;
    public final Matrix imageMatrix;

    public FabMatrixUpdateListener(FabController fabController, float startAlpha, float endAlpha, float startScaleX, float endScale, float startScaleY, float startImageScale, float endImageScale, Matrix matrix) {
        this.controller = fabController;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
        this.startScaleX = startScaleX;
        this.endScale = endScale;
        this.startScaleY = startScaleY;
        this.startImageScale = startImageScale;
        this.endImageScale = endImageScale;
        this.imageMatrix = matrix;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Float values, or this cast throws ClassCastException.
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        FabController fabController = this.controller;
        // This five-argument lerp finishes the fade in the first fifth of the animation and holds
        // endAlpha after that. For example, alpha 0 to 1 gives 0.5 at value 0.1 and 1 from value
        // 0.2 onward.
        fabController.fab.setAlpha(AnimationUtils.lerp(this.startAlpha, this.endAlpha, 0.0f, 0.2f, floatValue));
        FloatingActionButton floatingActionButton = fabController.fab;
        float startScaleX = this.startScaleX;
        float endScale = this.endScale;
        floatingActionButton.setScaleX(AnimationUtils.lerp(startScaleX, endScale, floatValue));
        // X and Y start from their own values but both end at endScale.
        fabController.fab.setScaleY(AnimationUtils.lerp(this.startScaleY, endScale, floatValue));
        float startImageScale = this.startImageScale;
        float endImageScale = this.endImageScale;
        // The controller's imageScale is updated before computeImageMatrix runs, using the same
        // interpolated value.
        fabController.imageScale = AnimationUtils.lerp(startImageScale, endImageScale, floatValue);
        float scale = AnimationUtils.lerp(startImageScale, endImageScale, floatValue);
        Matrix matrix = this.imageMatrix;
        fabController.computeImageMatrix(scale, matrix);
        fabController.fab.setImageMatrix(matrix);
    }
}
