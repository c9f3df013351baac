/*
 * Runs before each draw and acts on its target by mode. Mode 0 tracks the fab's rotation, and any
 * other mode calls q(0) on a CoordinatorLayout.
 */
package midemex.animation;

import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int mode;
    public final Object target;

    /**
     * The target must match the mode: a FabController for 0, a CoordinatorLayout otherwise, or the
     * cast throws.
     */
    public PreDrawListener(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        switch (this.mode) {
            case 0:
                FabController fabController = (FabController) this.target;
                float rotation = fabController.fab.getRotation();
                // updateRotation runs only when the fab's rotation has changed since the last
                // draw.
                if (fabController.rotation != rotation) {
                    fabController.rotation = rotation;
                    fabController.updateRotation();
                }
                // Returning true lets the frame draw.
                return true;
            default:
                ((CoordinatorLayout) this.target).q(0);
                return true;
        }
    }
}
