/*
 * Keeps ChatDialog.connectionService in step with the bound service. On connect it wraps the
 * binder with ConnectionServiceCall.Stub.asInterface, and on disconnect it sets the field back to
 * null, so users of that field must check for null.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.midemex.service.ConnectionServiceCall;

public final class ChatServiceConnection implements ServiceConnection {
    public final ChatDialog screen;

    public ChatServiceConnection(ChatDialog screen) {
        this.screen = screen;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.screen.connectionService = ConnectionServiceCall.Stub.asInterface(service);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.screen.connectionService = null;
    }
}
