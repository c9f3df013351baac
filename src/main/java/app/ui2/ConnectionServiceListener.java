/*
 * Connects a ChamadoEmAbertoDialog to the bound service: on connect it stores the service
 * interface in the dialog's connectionCall and, if the dialog's xmlData is empty, posts its
 * actionDismiss to its main handler; on disconnect it sets connectionCall back to null.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.midemex.service.ConnectionServiceCall;

public final class ConnectionServiceListener implements ServiceConnection {
    public final ChamadoEmAbertoDialog owner;

    public ConnectionServiceListener(ChamadoEmAbertoDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder terminalService) {
        owner.connectionCall = ConnectionServiceCall.Stub.asInterface(terminalService);
        if (owner.xmlData.isEmpty()) {
            owner.mainHandler.post(this.owner.actionDismiss);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.owner.connectionCall = null;
    }
}
