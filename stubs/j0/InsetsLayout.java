// Stand-in for CoordinatorLayout's private insets fields (library internal): e0 = last insets, f0 = draws the status bar background.
package j0;

import android.content.Context;
import android.view.ViewGroup;

public abstract class InsetsLayout extends ViewGroup {
    public androidx.core.view.WindowInsetsCompat e0;
    public boolean f0;

    public InsetsLayout(Context context) {
        super(context);
    }
}
