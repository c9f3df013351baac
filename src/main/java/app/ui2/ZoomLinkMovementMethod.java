/*
 * Link movement method that adds two-finger pinch zoom to a TextView. The zoom state is kept in
 * fields of the given Mensagem. Touches with a single pointer fall through to normal link
 * handling.
 */
package app.ui2;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import br.com.midemex.dialog.Mensagem;

public final class ZoomLinkMovementMethod extends LinkMovementMethod {
    public final Mensagem message;

    public ZoomLinkMovementMethod(final Mensagem message) {
        this.message = message;
    }

    @Override
    public boolean onTouchEvent(final TextView textView, final Spannable spannable, final MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() >= 2) {
            final int actionMasked = motionEvent.getActionMasked();
            // 5 is MotionEvent.ACTION_POINTER_DOWN. It records the starting finger spacing in
            // touchCount and the current size in pinchScale.
            if (actionMasked == 5) {
                this.message.touchCount = Mensagem.getFingerSpacing(this.message, motionEvent);
                this.message.pinchScale = this.message.defaultFontSize;
                return true;
            }
            // 2 is ACTION_MOVE. The size is the base times 2 raised to the spacing change over
            // 200, clamped between fontSize and 1024. For example, base 16 spread by 200 gives 32.
            if (actionMasked == 2) {
                this.message.defaultFontSize = Math.min(1024.0f, Math.max(this.message.fontSize, this.message.pinchScale * (float) Math.pow(2.0, (Mensagem.getFingerSpacing(this.message, motionEvent) - this.message.touchCount) / 200.0f)));
                textView.setTextSize(this.message.defaultFontSize + 2.0f);
                return true;
            }
        }
        return super.onTouchEvent(textView, spannable, motionEvent);
    }
}
