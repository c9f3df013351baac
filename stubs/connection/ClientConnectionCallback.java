// Stand-in for gms' GoogleApiManager client-connection callback (library internal): the state a connect result reads.
package connection;

public class ClientConnectionCallback {
    public Object manager;
    public Object apiKey;
    public Object client;
    public Object accountAccessor;
    public Object scopes;
    public boolean connected;
}
