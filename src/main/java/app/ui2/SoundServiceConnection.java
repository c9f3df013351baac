/*
 * Stores the bound service's ConnectionServiceCall in the EnqueteDialog's connectionService field
 * and clears it on disconnect. When notifyOnConnect is set, it asks the service straight away to
 * notify the user with the question sound path saved in preferences; this can only happen once
 * connectionService has been assigned.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.midemex.EnqueteDialog;
import br.com.midemex.service.ConnectionServiceCall;

/**
 * Keeps EnqueteDialog's ConnectionServiceCall while the service is bound and,
 * when asked to, plays the question sound once the connection is made.
 */
public final class SoundServiceConnection implements ServiceConnection {

    public final EnqueteDialog activity;
    public final boolean notifyOnConnect;

    public SoundServiceConnection(EnqueteDialog activity, boolean notifyOnConnect) {
        this.activity = activity;
        this.notifyOnConnect = notifyOnConnect;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        EnqueteDialog o = activity;
        ConnectionServiceCall callService = ConnectionServiceCall.Stub.asInterface(service);
        o.connectionService = callService;
        if (notifyOnConnect) {
            try {
                // An unset preference gives an empty path, which is still passed to the service.
                String tmpWavFile = o.sharedPrefs.getString("prefSoundMsgPerguntaKey", "");
                o.connectionService.notificaUsuario(tmpWavFile, "idMsgPergunta", o.filialSigla);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        EnqueteDialog o = activity;
        o.connectionService = null;
    }
}
