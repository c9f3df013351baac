// Stand-in for gms' Api.Client as the connection manager uses it (library internal).
package client;

import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;

public interface ServiceClient {
    boolean requiresAccount();

    void getRemoteService(IAccountAccessor accessor, Set scopes);

    Set getDefaultScopes();

    void disconnect(String reason);
}
