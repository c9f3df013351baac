/*
 * Runs one-second timer steps for QueueFragment, posting work to its handler. Mode 0 counts the
 * wait for a reply in pendingTotal; after refreshSeconds + 20 ticks it stops its own timer, posts
 * mytimerrun to retry and resets the count. Any other mode counts toward the next refresh in
 * pendingCount and posts stateRunnable each tick. At refreshSeconds it cancels the countdown,
 * resets the count and posts mytimerrun.
 */
package app.calls;

import java.util.TimerTask;

public final class TickTask extends TimerTask {
    public final int mode;
    public final QueueFragment owner;

    public TickTask(QueueFragment owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                QueueFragment frag = this.owner;
                // With refreshSeconds 30, the retry happens on the tick that finds pendingTotal at
                // 50.
                if (frag.pendingTotal != frag.refreshSeconds + 20) {
                    frag.pendingTotal = frag.pendingTotal + 1;
                    frag.handler.post(frag.refreshRunnable);
                } else {
                    try {
                        frag.timerLoop.cancel();
                        frag.timerLoop = null;
                    } catch (Exception ignored) {
                    }
                    frag.handler.post(frag.mytimerrun);
                    frag.pendingTotal = 0;
                }
                break;
            default:
                QueueFragment q = this.owner;
                if (q.pendingCount != q.refreshSeconds) {
                    q.pendingCount = q.pendingCount + 1;
                    q.handler.post(q.stateRunnable);
                } else {
                    q.cancelRefreshTimer();
                    q.pendingCount = 0;
                    q.handler.post(q.mytimerrun);
                }
        }
    }
}
