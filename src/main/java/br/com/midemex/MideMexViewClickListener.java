/*
 * Click listener whose action code picks one reaction on a MideMex screen. Codes 3 and above guard
 * a one-time decision with dialogsReady: the first click flips it from false to true, and later
 * clicks are only logged to Crashlytics. Confirm clicks (3 and 5) disable both buttons and run
 * MideMexTask with code 5 or 4 on the background executor; reject clicks (4 and any code above 5)
 * enable both buttons and post clickListener2 to the main handler. Codes 0 to 2 post
 * clickListener9, open security settings or dismiss the confirm dialog.
 */
package br.com.midemex;

import app.device.DeviceSecurity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import android.view.View;

import java.util.Objects;

public final class MideMexViewClickListener implements View.OnClickListener {
    public final int action;
    public final MideMex mideMex;

    public MideMexViewClickListener(MideMex mideMex, int action) {
        this.action = action;
        this.mideMex = mideMex;
    }

    @Override
    public final void onClick(View view) {
        MideMex mideMex = this.mideMex;
        switch (action) {
            case 0:
            {
                mideMex.mainHandler.post(mideMex.clickListener9);
                return;
            
            }
            case 1:
            {
                int i = MideMex.defaultMode;
                Objects.requireNonNull(mideMex);
                DeviceSecurity.openSettings(mideMex);
                return;
            
            }
            case 2:
                mideMex.confirmDialog.dismiss();
                return;
            
            case 3:
            {
                // compareAndSet checks and flips in one atomic step, so of two fast taps, or taps
                // on confirm and reject together, only one gets past this point.
                if (!mideMex.dialogsReady.compareAndSet(false, true)) {
                    FirebaseCrashlytics.getInstance().log("Clique confirmar descartado no padrão: chamado já decidido");
                    return;
                }
                mideMex.acceptButton.setEnabled(false);
                mideMex.actionButton.setEnabled(false);
                // Buttons are disabled before the task is queued, so the decision cannot be resent
                // while it runs.
                MideMexTask task = new MideMexTask(mideMex, 5);
                mideMex.backgroundExecutor.execute(task);
                return;
            
            }
            case 4:
            {
                if (!mideMex.dialogsReady.compareAndSet(false, true)) {
                    FirebaseCrashlytics.getInstance().log("Clique rejeitar descartado no padrão: chamado já decidido");
                    return;
                }
                // Rejecting turns both buttons back on instead of off, then hands the rest to
                // clickListener2 on the main thread.
                mideMex.acceptButton.setEnabled(true);
                mideMex.actionButton.setEnabled(true);
                mideMex.mainHandler.post(mideMex.clickListener2);
                return;
            
            }
            case 5:
            {
                if (!mideMex.dialogsReady.compareAndSet(false, true)) {
                    FirebaseCrashlytics.getInstance().log("Clique confirmar descartado no mapa: chamado já decidido");
                    return;
                }
                mideMex.acceptButton.setEnabled(false);
                mideMex.actionButton.setEnabled(false);
                MideMexTask task = new MideMexTask(mideMex, 4);
                mideMex.backgroundExecutor.execute(task);
                return;
            
            }
            default:
                if (!mideMex.dialogsReady.compareAndSet(false, true)) {
                    FirebaseCrashlytics.getInstance().log("Clique rejeitar descartado no mapa: chamado já decidido");
                    return;
                }
                mideMex.acceptButton.setEnabled(true);
                mideMex.actionButton.setEnabled(true);
                mideMex.mainHandler.post(mideMex.clickListener2);
                return;
        }
    }
}
