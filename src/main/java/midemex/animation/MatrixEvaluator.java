/*
 * Blends two 3x3 matrices entry by entry for a property animation and returns the result in one
 * reused Matrix. Each call also writes the fraction into the controller's imageScale.
 */
package midemex.animation;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public final class MatrixEvaluator implements TypeEvaluator {
    /**
     * Scratch arrays and the result matrix are allocated once and reused, so every call returns
     * the same Matrix instance. Any result a caller keeps changes on the next call.
     */
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    public final Matrix tempMatrix = new Matrix();
    public final FabController controller;

    public MatrixEvaluator(FabController fabController) {
        this.controller = fabController;
    }

    @Override // android.animation.TypeEvaluator
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        Matrix startMatrix = (Matrix) startValue;
        Matrix endMatrix = (Matrix) endValue;
        // The raw fraction is stored, so imageScale tracks animation progress from 0 to 1.
        this.controller.imageScale = fraction;
        float[] startEntries = this.startValues;
        startMatrix.getValues(startEntries);
        float[] endEntries = this.endValues;
        endMatrix.getValues(endEntries);
        // Each of the nine entries is blended on its own and written over endValues. For example,
        // start 1 and end 3 at fraction 0.5 gives 2.
        for (int i = 0; i < 9; i++) {
            float end = endEntries[i];
            float start = startEntries[i];
            endEntries[i] = ((end - start) * fraction) + start;
        }
        Matrix result = this.tempMatrix;
        result.setValues(endEntries);
        return result;
    }
}
