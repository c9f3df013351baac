// Stand-in for a Facebook SDK AccessTokenManager internal (minified n1.f) reached only by MultiTaskRunnable's library branches.
package n1;

public class f {
    public static G2.v_2 f;
    public java.util.concurrent.atomic.AtomicBoolean d;
}
