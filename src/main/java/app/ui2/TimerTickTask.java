/*
 * TimerTask that steps one of the owner dialog's counters on each run and posts the matching
 * runnable to mainHandler, so view work leaves the timer thread. Mode 0 counts pendingRefresh up
 * to timerSeconds + 20, and any other mode counts pollCount up to timerSeconds. Reaching the limit
 * stops the relevant timer, posts actionDismiss and resets the counter.
 */
package app.ui2;

import android.os.Handler;

import java.util.TimerTask;

public final class TimerTickTask extends TimerTask {
   public final int mode;
   public final ChamadoEmAbertoDialog owner;

   public TimerTickTask(ChamadoEmAbertoDialog owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         {
            ChamadoEmAbertoDialog owner = this.owner;
            int pending = owner.pendingRefresh;
            int limit = owner.timerSeconds + 20;
            Handler handler = owner.mainHandler;
            // Example: with timerSeconds 10 and pendingRefresh at 0, 30 ticks each post
            // actionStop. The 31st tick sees 30, stops the clock timer and posts actionDismiss.
            if (pending == limit) {
               owner.stopClockTimer();
               handler.post(owner.actionDismiss);
               owner.pendingRefresh = 0;
            } else {
               pending++;
               owner.pendingRefresh = pending;
               handler.post(owner.actionStop);
            }

            return;
         }
      default:
         {
            ChamadoEmAbertoDialog owner = this.owner;
            int polls = owner.pollCount;
            int limit = owner.timerSeconds;
            Handler handler = owner.mainHandler;
            // Example: with timerSeconds 10 and pollCount at 0, 10 ticks post actionStart, and the
            // 11th stops the refresh timer and dismisses.
            if (polls == limit) {
               owner.stopRefreshTimer();
               owner.pollCount = 0;
               handler.post(owner.actionDismiss);
            } else {
               polls++;
               owner.pollCount = polls;
               handler.post(owner.actionStart);
            }

            return;
         }
      }
   }
}
