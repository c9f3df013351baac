/*
 * Connects the open-calls screen to the remote connection service. On connect it stores the
 * service interface and starts the refresh loop when any counter or view type 2 or 3 needs it. It
 * also builds the GPS status model and, when Bluetooth is enabled in preferences, forces a
 * Bluetooth connection check. On disconnect it clears the stored interface.
 */
package br.com.midemex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import br.com.midemex.model.GpsStatus;
import br.com.midemex.service.ConnectionServiceCall;

public final class PasQtrsServiceConnection implements ServiceConnection {
    public final PasQtrsEChamadosEmAbertoActivity activity;

    public PasQtrsServiceConnection(PasQtrsEChamadosEmAbertoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.connectionService = ConnectionServiceCall.Stub.asInterface(service);
        if (activity.showQrvCount || activity.showProgCount || activity.visuTipo.equals("2") || activity.visuTipo.equals("3")) {
            // The refresh runnable is posted only after connectionService is set, so it can use
            // the service.
            activity.secondHandler.post(activity.refreshRunnable);
        }
        try {
            // Wrapped in its own try, so a failure here is logged and the Bluetooth check still
            // runs.
            activity.gpsStatusModel = new GpsStatus(activity.getApplicationContext(), activity.connectionService, activity.transitionDrawable, activity.gpsStatus);
        } catch(Exception e) {
            Log.e("PasQtrsEChamAberto", "396: " + e.getMessage());
        }
        try {
            // A missing "stBluetooth" preference counts as "0", so no check is forced.
            if (activity.sharedPrefs.getString("stBluetooth", "0").equals("1")) {
                activity.connectionService.forcarChecagemConexaoBluetooth();
            }
        } catch(RemoteException e) {
            Log.e("PasQtrsEChamAberto", "429: " + e.getMessage());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Later users of connectionService must expect null once the service is gone.
        activity.connectionService = null;
    }
}
