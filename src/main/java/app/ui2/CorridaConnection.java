/*
 * Receives the binder of the bound connection service on behalf of a ChamadoDetailFragment. On
 * connect it gives the fragment both the service interface and a new RideActionController built
 * from the fragment's activity, ride and authorization. The controller also gets a readable
 * database from DbConnector and a Handler, and it replaces any controller the fragment held
 * before. On disconnect only the fragment's service reference is cleared; its controller keeps the
 * old interface.
 */
package app.ui2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentActivity;

import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.ChamadoAutorizacao;
import br.com.midemex.service.ConnectionServiceCall;

public final class CorridaConnection implements ServiceConnection {
    public final ChamadoDetailFragment owner;

    public CorridaConnection(ChamadoDetailFragment owner) {
        this.owner = owner;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Converts the raw binder into the AIDL interface; for an in-process service this yields
        // the local object, otherwise a proxy.
        ConnectionServiceCall connectionServiceCallAsInterface = ConnectionServiceCall.Stub.asInterface(binder);
        ChamadoDetailFragment fragment = owner;
        fragment.connectionService = connectionServiceCallAsInterface;
        FragmentActivity activity = fragment.activity;
        Chamado chamado = fragment.chamado;
        ChamadoAutorizacao chamadoAutorizacao = fragment.chamadoAutorizacao;

        com.google.android.gms.cloudmessaging.RideActionController actionController = new com.google.android.gms.cloudmessaging.RideActionController();
        actionController.activity = activity;
        actionController.connectionService = connectionServiceCallAsInterface;
        actionController.chamado = chamado;
        // A missing authorization is replaced with a new empty one, so the controller never
        // receives null.
        if (chamadoAutorizacao == null) {
            chamadoAutorizacao = new ChamadoAutorizacao();
        }
        actionController.chamadoAutorizacao = chamadoAutorizacao;
        actionController.database = DbConnector.getHelper(activity).getReadableDatabase();
        // The no-argument Handler binds to the Looper of the calling thread, which for
        // ServiceConnection callbacks is the main thread.
        actionController.handler = new Handler();
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(PreferenceManager.getDefaultSharedPreferences(activity));
        fragment.actionController = actionController;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.owner.connectionService = null;
    }
}
