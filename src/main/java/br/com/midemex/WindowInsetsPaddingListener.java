/*
 * Insets listener that pads a view so its content clears the window insets of type mask 7.
 */
package br.com.midemex;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final int mode;

    public final View view;

    public WindowInsetsPaddingListener(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        switch (mode) {
            // Mode 0 takes only the bottom inset and other modes take top and bottom; start and
            // end padding always come from the stored view.
            case 0: {
                int bottom = windowInsets.getInsets(7).bottom;
                view.setPaddingRelative(this.view.getPaddingStart(), this.view.getPaddingTop(), this.view.getPaddingEnd(), bottom);
                break;
            }
            default:
                Insets insets = windowInsets.getInsets(7);
                view.setPaddingRelative(this.view.getPaddingStart(), insets.top, this.view.getPaddingEnd(), insets.bottom);
        }

        // The insets are returned unchanged rather than consumed, so child views still receive
        // them.
        return windowInsets;
    }

}
