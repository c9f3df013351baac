/*
 * Shows a long toast on FormularioRgActivity when a list fails to load. Mode 0 uses the
 * popular_estados_error string and any other mode uses popular_cidades_error. RgListLoader posts
 * it through runOnUiThread after a parsing exception.
 */
package app.form.listeners;

import android.widget.Toast;

import br.com.midemex.R;
import br.com.midemex.formulariosCandidatura.FormularioRgActivity;

public final class RgToastShower implements Runnable {
    public final int mode;
    public final FormularioRgActivity activity;

    public RgToastShower(FormularioRgActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = this.mode;
        FormularioRgActivity FormularioRgActivity = this.activity;
        switch (i) {
            case 0:
                // The message comes from the activity's resources, so it follows the app's
                // localized strings.
                String string = FormularioRgActivity.getResources().getString(R.string.popular_estados_error);
                Toast.makeText(FormularioRgActivity.self, string, Toast.LENGTH_LONG).show();
                break;
            default:
                string = FormularioRgActivity.getResources().getString(R.string.popular_cidades_error);
                Toast.makeText(FormularioRgActivity.self, string, Toast.LENGTH_LONG).show();
        }
    }
}
