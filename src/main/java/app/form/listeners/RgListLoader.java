/*
 * Parses a content string into a list and hands the result to the UI thread. Mode 0 uses
 * parseEstados and any other mode uses parseCidades. On success it posts an RgListUpdater with the
 * same mode through runOnUiThread. Any exception while parsing is logged under the FormularioRg
 * tag, and an RgToastShower with the matching mode is posted instead, so the user sees an error
 * rather than an unchanged list.
 */
package app.form.listeners;

import android.util.Log;

import br.com.midemex.formulariosCandidatura.FormularioRgActivity;

import java.util.ArrayList;

public final class RgListLoader implements Runnable {
    public final int mode;
    public final FormularioRgActivity activity;
    public final String content;

    public RgListLoader(FormularioRgActivity activity, String content, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.content = content;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        FormularioRgActivity FormularioRgActivity = this.activity;
        String content = this.content;
        switch (mode) {
            case 0:
                try {
                    // Passing 0 to the updater keeps it writing estados, the same list that was
                    // parsed here.
                    ArrayList array = FormularioRgActivity.parseEstados(content);
                    FormularioRgActivity.runOnUiThread(new RgListUpdater(FormularioRgActivity, array, 0));
                } catch (Exception ex) {
                    Log.e("FormularioRg", ex.getMessage(), ex);
                    FormularioRgActivity.runOnUiThread(new RgToastShower(FormularioRgActivity, 0));
                }
                break;
            default:
                try {
                    // Passing 1 on to the updater and toast keeps both on cidades.
                    ArrayList array = FormularioRgActivity.parseCidades(content);
                    FormularioRgActivity.runOnUiThread(new RgListUpdater(FormularioRgActivity, array, 1));
                } catch (Exception ex) {
                    Log.e("FormularioRg", ex.getMessage(), ex);
                    FormularioRgActivity.runOnUiThread(new RgToastShower(FormularioRgActivity, 1));
                }
        }
    }
}
