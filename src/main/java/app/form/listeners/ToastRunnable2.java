/*
 * Shows a message as a long toast using the CNH activity's application context. CnhListLoader
 * posts it with runOnUiThread when loading estados (option 1) or cidades (option 0) fails. Both
 * branches make the same toast, so the option passed in does not change what is shown.
 */
package app.form.listeners;

import android.content.Context;
import android.widget.Toast;

import br.com.midemex.formulariosCandidatura.FormularioCnhActivity;

/**
 * Mostra uma mensagem longa na tela do formulario de CNH.
 */
public final class ToastRunnable2 implements Runnable {

    private final FormularioCnhActivity activity;
    private final String message;

    private final int option;

    public ToastRunnable2(FormularioCnhActivity activity, String message, int option){
        this.option = option;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch(option){

            case 0:
                int a = FormularioCnhActivity.FLAG_NONE;
                Toast.makeText(activity.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
                break;

            default:
                int b = FormularioCnhActivity.FLAG_NONE;
                Toast.makeText(activity.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
