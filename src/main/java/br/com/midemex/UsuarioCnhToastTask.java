/*
 * Shows a long toast with the given message on the application context; every kind, including the
 * 0 and 1 used by CidadeEstadoLoadTask, produces the same toast. Toasts must be shown from the
 * main thread, which is why callers post this task with runOnUiThread.
 */
package br.com.midemex;

import android.widget.Toast;

public final class UsuarioCnhToastTask implements Runnable {

    public final UsuarioCnhActivity activity;

    public final int kind;

    public final String message;

    public UsuarioCnhToastTask(UsuarioCnhActivity activity, String message, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        UsuarioCnhActivity activity = this.activity;
        int kind = this.kind;
        switch (kind) {
            default:
                Toast.makeText(activity.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
                return;
            case 0: {
                Toast.makeText(activity.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
}
