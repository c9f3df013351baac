// Stand-in for a CameraX camera2 internal (minified r.g_2) reached only by MultiTaskRunnable's library branches.
package r;

public class g_2 {
    public g_2(k_2 session, long id) {
    }
}
