package midemex.animation;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public final class MatrixEvaluator implements TypeEvaluator {
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    public final Matrix tempMatrix = new Matrix();
    public final FabController controller;

    public MatrixEvaluator(FabController fabController) {
        this.controller = fabController;
    }

    @Override // android.animation.TypeEvaluator
    public final Object evaluate(float f, Object obj, Object obj2) {
        Matrix matrix = (Matrix) obj;
        Matrix matrix2 = (Matrix) obj2;
        // imageScale receives the raw fraction, not an interpolated matrix value.
        this.controller.imageScale = f;
        float[] fArr = this.startValues;
        matrix.getValues(fArr);
        float[] fArr2 = this.endValues;
        matrix2.getValues(fArr2);
        // Each of the nine entries is blended on its own and written over endValues. For example,
        // start 1 and end 3 at f 0.5 gives 2.
        for (int i = 0; i < 9; i++) {
            float f2 = fArr2[i];
            float f3 = fArr[i];
            fArr2[i] = ((f2 - f3) * f) + f3;
        }
        // The same Matrix is returned on every call, so a caller that keeps it will see it change
        // on the next frame.
        Matrix matrix3 = this.tempMatrix;
        matrix3.setValues(fArr2);
        return matrix3;
    }
}
