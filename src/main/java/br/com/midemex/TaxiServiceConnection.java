/*
 * Keeps its owner's service field in step with the binding: it holds the binder wrapped as a
 * ConnectionServiceCall while connected and becomes null on disconnect.
 */
package br.com.midemex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.midemex.service.ConnectionServiceCall;

public final class TaxiServiceConnection implements ServiceConnection {
    public final RelacaoPA owner;

    public TaxiServiceConnection(RelacaoPA owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        RelacaoPA owner = this.owner;
        owner.service = ConnectionServiceCall.Stub.asInterface(binder);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Owner code must check for null before calling the service, since the service process may
        // die while still bound.
        this.owner.service = null;
    }
}
