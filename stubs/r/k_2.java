// Stand-in for a CameraX camera2 internal (minified r.k_2) reached only by MultiTaskRunnable's library branches.
package r;

public class k_2 {
    public V.c_2 l0;

    public long p() {
        return 0L;
    }
}
