// Stand-in for material's package-private FloatingActionButtonImpl (the FAB's animation controller).
package midemex.animation;

import android.graphics.Matrix;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Both methods do nothing here; material's controller fills the given matrix.
 */
public class FabController {
    public FloatingActionButton fab;
    public float imageScale;
    public float rotation;
    public float elevation;
    public float hoverOffset;
    public float pressedOffset;

    public void computeImageMatrix(float scale, Matrix matrix) {
    }

    public void updateRotation() {
    }
}
