// Stand-in for a CameraX camera2 presence source internal (minified R0.b_2) reached only by MultiTaskRunnable's library branches.
package R0;

public class b_2 {
    public Object U;

    public void h(java.util.List list, y.r_2 error) {
    }
}
