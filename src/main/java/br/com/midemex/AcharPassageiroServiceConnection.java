/*
 * Keeps the find-passenger screen's service field in step with the bound connection service: it is
 * set to the binder's interface on connect and set back to null on disconnect, so code that uses
 * activity.service must expect null.
 */
package br.com.midemex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.midemex.service.ConnectionServiceCall;

public final class AcharPassageiroServiceConnection implements ServiceConnection {
  public final AcharPassageiroActivity activity;

  public AcharPassageiroServiceConnection(AcharPassageiroActivity acharpassageiroactivity) {
    this.activity = acharpassageiroactivity;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
    // asInterface returns the local object when the service runs in this process and a proxy
    // otherwise.
    ConnectionServiceCall call = ConnectionServiceCall.Stub.asInterface(ibinder);
    activity.service = call;
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname) {
    activity.service = null;
  }
}
