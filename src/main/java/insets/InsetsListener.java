package insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

// Pads an edge-to-edge screen's view by the system bars, so no content sits under them. The kind
// names the screen that set it (7/8 QR reader preview, 10 LGPD, 11 location prompt, 12 settings);
// next, when given, also gets the insets.
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;
    public final InsetsListener next;

    public InsetsListener(int kind) {
        this(kind, null);
    }

    public InsetsListener(int kind, InsetsListener next) {
        this.kind = kind;
        this.next = next;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets barras = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(barras.left, barras.top, barras.right, barras.bottom);
        return next != null ? next.onApplyWindowInsets(view, insets) : insets;
    }
}
