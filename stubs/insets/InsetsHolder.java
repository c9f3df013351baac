// Stand-in for androidx.core's WindowInsetsControllerCompat.Impl30 (library internal): the view and its insets controller.
package insets;

import android.view.View;
import android.view.WindowInsetsController;

public class InsetsHolder {
    public final int kind;
    public View view;
    public WindowInsetsController controller;

    public InsetsHolder(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }
}
