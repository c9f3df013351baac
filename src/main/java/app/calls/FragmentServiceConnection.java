/*
 * Hands the bound service to an OpenCallsFragment as a ConnectionServiceCall proxy when the
 * binding comes up. It clears the fragment's serviceCall when the service disconnects, so users of
 * that field must handle null.
 */
package app.calls;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.midemex.service.ConnectionServiceCall;

public final class FragmentServiceConnection implements ServiceConnection {
    public final OpenCallsFragment fragment;

    public FragmentServiceConnection(OpenCallsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ConnectionServiceCall serviceCall = ConnectionServiceCall.Stub.asInterface(service);
        fragment.serviceCall = serviceCall;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        fragment.serviceCall = null;
    }
}
