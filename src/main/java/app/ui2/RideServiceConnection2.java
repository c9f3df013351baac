package app.ui2;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import br.com.midemex.service.ConnectionServiceCall;

/**
 * Classe de conexão com o ConnectionService.
 * Faz a ponte entre o fragmento principal e o serviço, delegando o onServiceConnected para um callback extra.
 */
public final class RideServiceConnection2 implements ServiceConnection {

    public final CorridaDetTabDialog owner;                // referência ao fragmento principal
    public final com.facebook.internal.RideTabsConnection delegate; // callback original que também deve ser executado

    public RideServiceConnection2(CorridaDetTabDialog owner, com.facebook.internal.RideTabsConnection callback) {
        this.owner = owner;
        this.delegate = callback;
    }

    /**
     * The service interface is stored before delegating, so the delegate already sees
     * owner.serviceCall set.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Guarda a referência do serviço no fragmento
        ConnectionServiceCall serviceCall = ConnectionServiceCall.Stub.asInterface(binder);
        owner.serviceCall = serviceCall;

        // Delegação para o callback original
        delegate.onServiceConnected(name, binder);
    }

    /**
     * Clearing the reference means later code sees null instead of a dead binder.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Limpa a referência do serviço no fragmento
        owner.serviceCall = null;
    }
}
