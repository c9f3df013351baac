/*
 * Keeps a ServiceAlertDialog's service reference in step with the binding. After connecting it
 * asks the service to play the user's chosen offer sound. Clearing the reference on disconnect is
 * what RideCallRunnable's null check relies on.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import br.com.midemex.ServiceAlertDialog;
import br.com.midemex.service.ConnectionServiceCall;

public final class SearchServiceConnection implements ServiceConnection {
    public final ServiceAlertDialog dialog;

    public SearchServiceConnection(final ServiceAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        final ConnectionServiceCall service = ConnectionServiceCall.Stub.asInterface(binder);
        dialog.service = service;
        try {
            // An empty preference means no sound is configured, so no notification is requested. A
            // remote failure is only logged.
            final String string = dialog.prefs.getString("prefSoundMsgOfereceQRVKey", "");
            if (!string.equals("")) {
                this.dialog.service.notificaUsuario(string, "idMsgOfereceQRV", "");
            }
        }
        catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
        dialog.service = null;
    }
}
