// Stand-in for a CameraX internal (minified y.g0_2) reached only by MultiTaskRunnable's library branches.
package y;

public class g0_2 {
    public void H(r0_2 state) {
    }
}
