// Stand-in for CameraX's PreviewView (CameraX not served): a placeholder view that shows no camera; its surface provider and implementation c0.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PreviewView extends TextView {
    public Implementation c0 = new Implementation();

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Object getSurfaceProvider() {
        return c0;
    }

    /** PreviewViewImplementation (library internal): H hands it a surface request. */
    public static class Implementation {
        public void H(Object surfaceRequest) {
        }
    }
}
