/*
 * A TimerTask that runs on the timer thread and passes all its work to the main thread through
 * digital.mainHandler. Kind 0 posts clickListener7. Any other kind posts clickListener10 when
 * countdownSeconds is zero and clickListener8 otherwise, so the choice uses the count as it stands
 * when the timer fires.
 */
package br.com.midemex;

import java.util.TimerTask;

/**
 * representa uma task do timer
 */
public final class MideMexTimerTask extends TimerTask {
    public final MideMex digital;
    public final int kind;

    public MideMexTimerTask(final MideMex digital, final int kind) {
        this.kind = kind;
        this.digital = digital;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                this.digital.mainHandler.post(this.digital.clickListener7);
                break;
            default:
                // sem contagem restante posta clickListener10, senão clickListener8
                if (this.digital.countdownSeconds == 0) {
                    this.digital.mainHandler.post(this.digital.clickListener10);
                } else {
                    this.digital.mainHandler.post(this.digital.clickListener8);
                }
                break;
        }
    }
}
