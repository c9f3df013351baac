/*
 * A Runnable that shows message as a long toast when it runs. Every kind, 0 to 3 and the default,
 * makes the same call, so kind does not change the result. The toast is built on the activity's
 * application context rather than on the activity.
 */
package br.com.midemex;

import android.content.Context;
import android.widget.Toast;

/**
 * mostra a mensagem em um toast longo
 */
public final class ToastRunnable implements Runnable {
    public final int kind;
    public final UsuarioEnderecoActivity activity;
    public final String message;

    public ToastRunnable(
            final UsuarioEnderecoActivity activity,
            final String message,
            final int kind
    ) {
        this.kind = kind;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        final String s = this.message;
        // The activity is used only as a Context for reaching getApplicationContext.
        final Context context = this.activity;
        switch (kind) {
            case 0:
                Toast.makeText(context.getApplicationContext(), s,
                        Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(context.getApplicationContext(), s,
                        Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(context.getApplicationContext(), s,
                        Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(context.getApplicationContext(), s,
                        Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context.getApplicationContext(), s,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }
}
