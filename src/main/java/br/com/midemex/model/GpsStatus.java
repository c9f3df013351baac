/*
 * Keeps an ImageView's status icon in step with the service's report of whether the current
 * coordinate is valid. The constructor rejects a null Context or service and loads the default
 * SharedPreferences. Each call to updateGPSStatus compares the validity flag with the value stored
 * on the previous call and, only when it differs, builds a new two-layer TransitionDrawable for
 * the valid or invalid icon pair, sets it on the ImageView, and on loss plays the user's chosen
 * tone with a message. On every call it then runs a 750 ms transition forward or in reverse.
 */
package br.com.midemex.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import br.com.midemex.R;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.XmlUtils;

import androidx.core.content.res.ResourcesCompat;

public class GpsStatus {

    Context context;
    ConnectionServiceCall service;
    TransitionDrawable tdGPSStatus;
    ImageView ivGPSStatus ;

    private SharedPreferences prefs;

    /**
     * Starts false, so a first call that finds a valid coordinate builds the valid icon, while a
     * first call that finds it invalid rebuilds nothing and leaves the drawable passed to the
     * constructor.
     */
    boolean stStatusGpsAnterior = false;

    public GpsStatus(Context context, ConnectionServiceCall service, TransitionDrawable tdGPSStatus, ImageView ivGPSStatus) throws Exception {
        if (context == null) {
            throw new Exception("Context não pode ser null");
        }

        if (service == null) {
            throw new Exception("Service não pode ser null");
        }

        this.context = context;
        this.service = service;
        this.tdGPSStatus = tdGPSStatus;
        this.ivGPSStatus = ivGPSStatus;

        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public void updateGPSStatus() throws RemoteException {
        if (service == null) return;

        // Each EhCoordenadaAtualValida call here is a separate service call that may throw
        // RemoteException; the value stored below comes from the last of them.
        if (stStatusGpsAnterior != this.service.EhCoordenadaAtualValida()) {

            if (this.service.EhCoordenadaAtualValida()) {
                Drawable[] layers = new Drawable[2];
                layers[0] = ResourcesCompat.getDrawable(context.getResources(), R.drawable.iconsinalgpssucesso, null);
                layers[1] = ResourcesCompat.getDrawable(context.getResources(), R.drawable.iconsinalgpssucessoselecionado, null);
                tdGPSStatus = new TransitionDrawable(layers);
            } else {
                Drawable[] layers = new Drawable[2];
                layers[0] = ResourcesCompat.getDrawable(context.getResources(), R.drawable.iconsinalgpsperdido, null);
                layers[1] = ResourcesCompat.getDrawable(context.getResources(), R.drawable.iconsinalgpsperdidoselecionado, null);
                tdGPSStatus = new TransitionDrawable(layers);

                // Reads the tone with an empty-string default when the preference is unset, and
                // passes it to the service unchanged.
                String toneUri = prefs.getString("prefSoundSinalGpsKey", "");
                service.notificaUsuarioComMsg(toneUri, "idSinalGps", "", "Sinal de GPS perdido");
            }

            ivGPSStatus.setImageDrawable(tdGPSStatus);

            // guarda o status para detecta mudancas futuras
            stStatusGpsAnterior = this.service.EhCoordenadaAtualValida();
        }

        // Runs the transition forward when XmlUtils.isSameDrawable matches the current drawable to
        // either base icon, and in reverse otherwise.
        if (XmlUtils.isSameDrawable(tdGPSStatus.getCurrent(), ResourcesCompat.getDrawable(context.getResources(), R.drawable.iconsinalgpsperdido, null))
                || XmlUtils.isSameDrawable(tdGPSStatus.getCurrent(), ResourcesCompat.getDrawable(context.getResources(), R.drawable.iconsinalgpssucesso, null))) {
            tdGPSStatus.startTransition(750);
        } else {
            tdGPSStatus.reverseTransition(750);
        }

        tdGPSStatus.invalidateSelf();
    }
}
