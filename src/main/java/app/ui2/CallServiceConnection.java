/*
 * Wraps the bound service's binder as a ConnectionServiceCall and stores it in the MessageDialog's
 * preferences field on connect. It clears that field on disconnect, so code reading it sees null
 * while the service is gone.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.midemex.service.ConnectionServiceCall;

/**
 * Keeps MessageDialog's ConnectionServiceCall while the service is bound.
 */
public final class CallServiceConnection implements ServiceConnection {

    public final MessageDialog dialog;

    public CallServiceConnection(MessageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        ConnectionServiceCall callService = ConnectionServiceCall.Stub.asInterface(service);
        MessageDialog d = dialog;
        d.preferences = callService;
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        MessageDialog d = dialog;
        // Code reading preferences must expect null after this.
        d.preferences = null;
    }
}
