package br.com.midemex;

import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * The buttons of the location prompt: 0 asks for location access (request 529), 1 declines and
 * shows the same message as Back.
 */
public final class LocationPermissionClickListener implements View.OnClickListener {
    public final int mode;
    public final PerguntarLocalizacaoActivity activity;

    public LocationPermissionClickListener(PerguntarLocalizacaoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 0) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, 529);
        } else {
            activity.showMessageDialog(activity.getResources().getString(R.string.sem_localizacao_nao_recebe_corridas));
        }
    }
}
