/*
 * Touch listener whose mode decides whether touches reach the view.
 */
package br.com.midemex;

import android.view.MotionEvent;
import android.view.View;

public final class ScrollTouchListener implements View.OnTouchListener {
   public final int mode;

   public ScrollTouchListener(int mode) {
      this.mode = mode;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      // Mode 0 returns false so the view handles the touch normally; any other mode returns true,
      // consuming the event so the view ignores it.
      switch (this.mode) {
         case 0:
            return false;
         default:
            return true;
      }
   }
}
