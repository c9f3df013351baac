/*
 * Posts TaskRunner(1, this) to the activity's UI thread ten times, 500 ms apart; the sleeps would
 * block the UI thread if run() ran there. attempts is raised in finally, so an interrupted sleep
 * still counts. The counter is never reset: a second run() starts at 10, runs the body once and
 * stops at 11.
 */
package br.com.midemex;

import com.google.android.material.badge.BadgeDrawable;

public final class RepeatingUiRunnable implements Runnable {
    public int attempts;
    public final int extra;
    public final PasQtrsEChamadosEmAbertoActivity activity;
    public final BadgeDrawable tabBadge;
    public final int montaIcone;

    public RepeatingUiRunnable(final PasQtrsEChamadosEmAbertoActivity pasQtrsEChamadosEmAbertoActivity, final BadgeDrawable tabBadge, final int montaIcone, final int extra) {
        this.attempts = 0;
        this.activity = pasQtrsEChamadosEmAbertoActivity;
        this.tabBadge = tabBadge;
        this.montaIcone = montaIcone;
        this.extra = extra;
    }

    @Override
    public final void run() {
        do {
            try {
                final PasQtrsEChamadosEmAbertoActivity uiActivity = this.activity;
                uiActivity.runOnUiThread(new TaskRunner(1, this));
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                // an interrupted wait still counts as an attempt
            }
            finally {
                ++this.attempts;
            }
        } while (this.attempts < 10);
    }
}
