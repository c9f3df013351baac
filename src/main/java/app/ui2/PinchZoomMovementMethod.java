/*
 * Lets a TextView scroll as usual while a two-finger pinch resizes its text, with the pinch state
 * kept in fields of the FontSizeDialog passed in. Every event still reaches the scrolling
 * superclass.
 */
package app.ui2;

import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public final class PinchZoomMovementMethod extends ScrollingMovementMethod {
    public final FontSizeDialog zoomController;

    public PinchZoomMovementMethod(FontSizeDialog fontSizeDialog) {
        super();
        this.zoomController = fontSizeDialog;
    }

    @Override
    public final boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() == 2) {
            int action = motionEvent.getAction() & 255;
            FontSizeDialog dialog = this.zoomController;
            if (action == 5) {
                // At the start of a pinch, the finger spread is saved in theme and the current
                // size in pinchStartDistance; these are the references the formula below scales
                // from.
                dialog.theme = FontSizeDialog.pinchDistance(dialog, motionEvent);
                dialog.pinchStartDistance = dialog.pinchScaleBase;
            } else {
                // Every 200 units of spread doubles the size, clamped to between fontSize and
                // 1024. A base of 16 with the spread grown by 200 gives 32.
                dialog.pinchScaleBase = Math.min(1024.0f, Math.max(dialog.fontSize, dialog.pinchStartDistance * ((float) Math.pow(2.0d, (FontSizeDialog.pinchDistance(dialog, motionEvent) - dialog.theme) / 200.0f))));
                // The text is set 2 units above the stored size, for example 34 for a stored 32.
                textView.setTextSize(dialog.pinchScaleBase + 2.0f);
            }
        }
        return super.onTouchEvent(textView, spannable, motionEvent);
    }
}
