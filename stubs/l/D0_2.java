// Stand-in for appcompat's ListPopupWindow internals (popup n0, handler j0, resize runnable f0) read by ScrollDispatcher.
package l;

import android.os.Handler;
import android.widget.PopupWindow;

public class D0_2 {
    public PopupWindow n0;
    public Handler j0;
    public C0_2 f0;
}
