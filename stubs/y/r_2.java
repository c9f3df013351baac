// Stand-in for a CameraX internal (minified y.r_2) reached only by MultiTaskRunnable's library branches.
package y;

public class r_2 extends Exception {
    public r_2(Throwable cause) {
        super(cause);
    }
}
