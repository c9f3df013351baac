/*
 * Service connection for the ride detail screen. On connect, it stores the remote interface in
 * ride.serviceCall and then starts the fragment's first loads in a fixed order. It finishes by
 * forwarding the callback to the listener. On disconnect it clears serviceCall so the fragment
 * stops using the dead binder.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import br.com.midemex.ServiceConnectionHandler;
import br.com.midemex.service.ConnectionServiceCall;

public final class RideServiceConnection implements ServiceConnection {
    public final RideDetailFragment ride;
    public final ServiceConnectionHandler listener;

    public RideServiceConnection(final RideDetailFragment ride, final ServiceConnectionHandler listener) {
        this.ride = ride;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        this.ride.serviceCall = ConnectionServiceCall.Stub.asInterface(service);
        this.ride.showStatusPanels(this.ride.chamadoStatus);
        if (this.ride.boletoImageEnabled == 1) {
            this.ride.loadBoletoImage();
        }
        // Authorizations load for every chamadoStatus except "35", and the finish starts only when
        // statusCode is "237".
        if (!this.ride.chamadoStatus.equals("35")) {
            this.ride.loadAuthorizations();
        }
        if (this.ride.statusCode.equals("237")) {
            this.ride.startFinish();
        }
        try {
            // A RemoteException here is ignored, so the listener below is still notified.
            if (this.ride.serviceCall.EhHoraParada()) {
                this.ride.handler.post(this.ride.timerStartedTask);
            }
        }
        catch (RemoteException ex) {}
        this.listener.onServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        this.ride.serviceCall = null;
    }
}
