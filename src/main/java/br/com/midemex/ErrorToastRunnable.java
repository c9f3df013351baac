/*
 * Shows one of two short error toasts on the receiver's activityRef context, chosen by kind: 0 for
 * a failure processing a newly received ride, and any other value for a failure receiving a call.
 */
package br.com.midemex;

import android.widget.Toast;

public final class ErrorToastRunnable implements Runnable {
    public final int kind;
    public final TaxiBroadcastReceiver owner;

    public ErrorToastRunnable(TaxiBroadcastReceiver receiver, int kind) {
        this.kind = kind;
        this.owner = receiver;
    }

    @Override
    public final void run() {
        TaxiBroadcastReceiver receiver;
        switch (this.kind) {
            case 0: {
                Toast.makeText(this.owner.mideMex.activityRef, "Erro ao processar nova corrida recebida.", Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                receiver = this.owner;

                // Only this toast is guarded; a failure in the kind 0 toast propagates to the
                // caller.
                try {
                    Toast.makeText(receiver.mideMex.activityRef, "Erro inesperado ao receber chamado.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }

                return;
            }
        }
    }
}
