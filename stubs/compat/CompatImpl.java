// Stand-in for androidx.core's WindowInsetsControllerCompat.Impl below API 30 (library internal).
package compat;

import android.view.View;

public class CompatImpl {
    public final int kind;
    public final View view;

    public CompatImpl(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }
}
