/*
 * Touch observer whose behaviour depends on kind, and which always returns false so every event
 * still reaches the view's own handling. Kind 0 tells ChatSwipeCallback whether the latest event
 * ended or cancelled the gesture. Any other kind acts only on ACTION_UP: it clears m when more
 * than 300 ms have passed since the time stored in o, calls u(), then sets m and stores the
 * current time in o.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;

public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public TouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.kind) {
            case 0: {
                ChatSwipeCallback callback3 = (ChatSwipeCallback)this.target;
                boolean flag = event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP;
                // Every event overwrites the flag, so any later event that is neither up nor
                // cancel clears it again.
                callback3.touchReleased = flag;
                if (flag) {
                    callback3.actionTriggered = false;
                }
                return false;
            }
            default: {
                u3.g_2 debouncer = (u3.g_2)this.target;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    long diff = System.currentTimeMillis() - debouncer.o;
                    long tolerance = 300L;
                    // An up 450 ms after the stored time counts as expired and one 120 ms after
                    // does not; a negative difference, from a clock that went backwards, also
                    // counts as expired.
                    boolean expired = diff < 0L || diff > tolerance;
                    if (expired) {
                        debouncer.m = false;
                    }
                    debouncer.u();
                    debouncer.m = true;
                    debouncer.o = System.currentTimeMillis();
                }
                return false;
            }
        }
    }
}
