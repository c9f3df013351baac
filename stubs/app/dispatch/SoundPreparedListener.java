// Stand-in for androidx.core's AutoScrollHelper (library internal) as its scroll runnable reads it.
package app.dispatch;

import android.view.View;
import android.widget.ListView;

public class SoundPreparedListener {
    public boolean running;
    public boolean needsReset;
    public boolean needsCancel;
    public ScrollCurve scroller = new ScrollCurve();
    public ListView listView;
    public View targetView;

    public boolean shouldAnimate() {
        return false;
    }
}
