/*
 * Shows a short toast telling the user the call was cancelled by the central, on the activity held
 * by the receiver's MideMex.
 */
package br.com.midemex;

import android.widget.Toast;

public final class ChamadoCanceladoRunnable implements Runnable {
    public final int mode;
    public final TaxiBroadcastReceiver holder;

    public ChamadoCanceladoRunnable(TaxiBroadcastReceiver taxiBroadcastReceiver, int i) {
        this.mode = i;
        this.holder = taxiBroadcastReceiver;
    }

    @Override
    public final void run() {
        // Mode 0 and every other mode show the same message, so the mode value does not change the
        // outcome.
        switch (mode) {
            default: {
                Toast.makeText(holder.mideMex.activityRef, "Chamado cancelado pela central.", Toast.LENGTH_SHORT).show();
                break;
            }
            case 0: {
                Toast.makeText(holder.mideMex.activityRef, "Chamado cancelado pela central.", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
