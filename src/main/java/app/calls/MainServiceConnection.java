/*
 * Stores the bound service proxy on a QueueFragment and clears it when the service disconnects.
 */
package app.calls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.midemex.service.ConnectionServiceCall;

public final class MainServiceConnection implements ServiceConnection {
    public final QueueFragment owner;

    public MainServiceConnection(QueueFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ConnectionServiceCall serviceCall = ConnectionServiceCall.Stub.asInterface(service);
        QueueFragment queue = this.owner;
        queue.connectionService = serviceCall;

        // With no initial PA, the first load starts at once by posting mytimerrun. Otherwise
        // nothing is posted here.
        if (queue.initialPa.isEmpty()) {
            queue.handler.post(queue.mytimerrun);
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.connectionService = null;
    }
}
