/*
 * Handles the button clicks of the location prompt dialog owned by PerguntarLocalizacaoActivity.
 * Mode 0 only dismisses the dialog. Any other mode also stores "false" for the prompt preference
 * and replaces the activity: drivers of type MOTORISTA go to MideMex and everyone else goes to
 * LoginActivity.
 */
package br.com.midemex;

import android.content.DialogInterface;
import android.content.Intent;

import br.com.midemex.Enums.TipoApp;
import br.com.midemex.util.DriverAppColumns;

public final class LocationPromptClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PerguntarLocalizacaoActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                this.activity.dialog.dismiss();
                break;

            default:
                this.activity.dialog.dismiss();
                // The driver type is compared with the MOTORISTA id. Calling finish() after
                // startActivity removes the prompt from the back stack, so Back does not return to
                // it.
                if (DriverAppColumns.driverType == TipoApp.MOTORISTA.getId()) {
                    activity.preferences.setPreference("prefPerguntarLocalizacao", "false");
                    Intent it = new Intent(activity, MideMex.class);
                    activity.startActivity(it);
                    activity.finish();
                    break;
                } else {
                    activity.preferences.setPreference("prefPerguntarLocalizacao", "false");
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                    break;
                }
        }
    }

    public LocationPromptClickListener(PerguntarLocalizacaoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

}
