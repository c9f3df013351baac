/*
 * Shows mensagem as a long toast using the application context of the address form. AddressLoader
 * posts it with runOnUiThread, since a toast needs a thread with a Looper. Variants 0 to 3 and any
 * other value all run the same call, so the variant passed (1 for cities, 2 for states in
 * AddressLoader) does not change what is shown.
 */
package app.form.listeners;

import android.content.Context;
import android.widget.Toast;

import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;

public final class ToastRunnable implements Runnable {
    public final int variant;

    public final FormularioEnderecoActivity activity;

    public final String mensagem;

    public ToastRunnable(FormularioEnderecoActivity activity, String mensagem, int variant) {
        this.variant = variant;
        this.activity = activity;
        this.mensagem = mensagem;
    }

    @Override
    public final void run() {
        // mensagem is shown as given. AddressLoader only posts this Runnable when the message is
        // non-empty.
        String text = mensagem;
        Context context = this.activity;

        switch (variant) {
            case 0:
                int initialCode = FormularioEnderecoActivity.INITIAL_CODE;

                // The toast is built from the application context rather than from the activity
                // itself; LENGTH_LONG is the longer of the two standard durations.
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                break;
            case 1:
                int initialCode1 = FormularioEnderecoActivity.INITIAL_CODE;

                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                break;
            case 2:
                int initialCode2 = FormularioEnderecoActivity.INITIAL_CODE;

                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                break;
            case 3:
                int initialCode3 = FormularioEnderecoActivity.INITIAL_CODE;

                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                break;
            default:
                int initialCode4 = FormularioEnderecoActivity.INITIAL_CODE;

                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
