// Stand-in for a Facebook SDK token refresh state internal (minified n1.d_2) reached only by MultiTaskRunnable's library branches.
package n1;

public class d_2 {
    public b_2 b;
    public I.k_2 a;
    public java.util.concurrent.atomic.AtomicBoolean c;
    public java.util.Set d, e, f;
    public f g;
}
