/*
 * Keeps the web view screen's connectionService field in step with the bound service: it is set to
 * the binder's interface on connect and set back to null on disconnect, so users of the field must
 * expect null.
 */
package br.com.midemex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.midemex.service.ConnectionServiceCall;

public final class WebViewServiceConnection implements ServiceConnection {
  public final WebViewCustom activity;

  public WebViewServiceConnection(WebViewCustom webviewcustom) {
    this.activity = webviewcustom;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
    // asInterface returns the local object when the service runs in this process and a proxy
    // otherwise.
    ConnectionServiceCall call = ConnectionServiceCall.Stub.asInterface(ibinder);
    activity.connectionService = call;
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname) {
    activity.connectionService = null;
  }
}
