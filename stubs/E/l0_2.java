// Stand-in for a CameraX internal (minified E.l0_2) reached only by MultiTaskRunnable's library branches.
package E;

public class l0_2 {
    public void a(Object source) {
    }
}
