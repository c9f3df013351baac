/*
 * Timer tick for the EmbarqueRapidoQrCode countdown: each run posts UI-thread work that lowers the
 * activity's secondsLeft, and kind 0 also shows the remaining seconds in countdownText.
 */
package br.com.midemex;

import app.dispatch.DispatchTask;

import java.util.TimerTask;

public final class EmbarqueRapidoCountdownTask extends TimerTask {
   public final int kind;
   public final EmbarqueRapidoQrCode activity;

   public EmbarqueRapidoCountdownTask(EmbarqueRapidoQrCode activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void run() {
      EmbarqueRapidoQrCode c;
      switch(this.kind) {
         case 0:
            c = this.activity;
            c.runOnUiThread(() -> {
               --c.secondsLeft;
               String texto = c.getResources().getString(R.string.load_elegivel_negado, c.secondsLeft);
               c.countdownText.setText(texto);
               // Dispatch fires only on the tick that lands exactly on zero: from 3, the third
               // tick dispatches, and later ticks go negative without dispatching again.
               if (c.secondsLeft == 0) {
                  this.activity.runOnUiThread(new DispatchTask(26, this));
               }
            });
            break;
         default:
            c = this.activity;
            c.runOnUiThread(() -> {
               --c.secondsLeft;
               // Same zero test as kind 0, but with no text update and DispatchTask 27.
               if (c.secondsLeft == 0) {
                  this.activity.runOnUiThread(new DispatchTask(27, this));
               }
            });
      }
   }
}
