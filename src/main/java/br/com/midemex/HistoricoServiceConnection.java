/*
 * Stores the service interface on the Historico screen as soon as a bound service connects.
 */
package br.com.midemex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.midemex.service.ConnectionServiceCall;

public final class HistoricoServiceConnection implements ServiceConnection {
    public final Historico historico;

    public HistoricoServiceConnection(Historico historico) {
        this.historico = historico;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // asInterface wraps the raw IBinder in the AIDL ConnectionServiceCall interface;
        // historico.connectionService stays null until this callback runs, and
        // onServiceDisconnected does not clear it.
        ConnectionServiceCall connectionServiceCall = ConnectionServiceCall.Stub.asInterface(iBinder);
        this.historico.connectionService = connectionServiceCall;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
