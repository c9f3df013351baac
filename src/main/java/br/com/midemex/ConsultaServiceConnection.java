/*
 * Hands a remote service binding to a ConsultaGeral screen: the bound interface is stored on the
 * screen while connected and set back to null when the connection drops.
 */
package br.com.midemex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.midemex.service.ConnectionServiceCall;

public final class ConsultaServiceConnection implements ServiceConnection {
    public final ConsultaGeral consultaGeral;

    public ConsultaServiceConnection(ConsultaGeral consultaGeral) {
        this.consultaGeral = consultaGeral;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {

        consultaGeral.connectionService = ConnectionServiceCall.Stub.asInterface(service);
        // Only while xmlData is still empty is the reset runnable posted, through the screen's
        // handler rather than run here.
        if (consultaGeral.xmlData.equals("")) {
            consultaGeral.handler.post(consultaGeral.resetRunnable);
        }

    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {

        consultaGeral.connectionService = null;

    }
}
