// Stand-in for a CameraX internal (minified E.P0_2) reached only by MultiTaskRunnable's library branches.
package E;

public class P0_2 {
    public void a(S0_2 request) {
    }
}
