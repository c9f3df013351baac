// Stand-in for gms' Api.Client (library internal): the connected client a sign-out disconnects.
package client;

public interface RemoteClient {
    void disconnect(String reason);
}
