// Stand-in for a CameraX internal (minified E.U_2) reached only by MultiTaskRunnable's library branches.
package E;

public class U_2 {
    public void h() {
    }
}
