// Stand-in for a CameraX camera2 internal (minified r.i_2) reached only by MultiTaskRunnable's library branches.
package r;

public class i_2 {
    public Object b = new java.util.HashSet();
}
