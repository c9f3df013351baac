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

    public FabMatrixUpdateListener(FabController fabController, float f, float f2, float f3, float f4, float f5, float f6, float f7, Matrix matrix) {
        this.controller = fabController;
        this.startAlpha = f;
        this.endAlpha = f2;
        this.startScaleX = f3;
        this.endScale = f4;
        this.startScaleY = f5;
        this.startImageScale = f6;
        this.endImageScale = f7;
        this.imageMatrix = matrix;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        FabController fabController = this.controller;
        // Alpha is driven by lerpInRange over progress 0 to 0.2. The other properties follow the
        // full animated value.
        fabController.fab.setAlpha(AnimationUtils.lerp(this.startAlpha, this.endAlpha, 0.0f, 0.2f, floatValue));
        FloatingActionButton floatingActionButton = fabController.fab;
        float f = this.startScaleX;
        float f2 = this.endScale;
        floatingActionButton.setScaleX(AnimationUtils.lerp(f, f2, floatValue));
        // X and Y start from separate values but both end at endScale.
        fabController.fab.setScaleY(AnimationUtils.lerp(this.startScaleY, f2, floatValue));
        float f3 = this.startImageScale;
        float f4 = this.endImageScale;
        fabController.imageScale = AnimationUtils.lerp(f3, f4, floatValue);
        float scale = AnimationUtils.lerp(f3, f4, floatValue);
        Matrix matrix = this.imageMatrix;
        // One Matrix is reused on every frame. computeImageMatrix fills it in, and then it is
        // handed to the FAB.
        fabController.computeImageMatrix(scale, matrix);
        fabController.fab.setImageMatrix(matrix);
    }
}
