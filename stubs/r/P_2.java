// Stand-in for a CameraX camera2 internal (library not served, minified r.*) reached by ListenerAdapter's library branch.
package r;

public class P_2 {
    public final Object a = new Object();
    public D d = new D();
    public int j;

    public void e() {
    }

    public static class D {
        public void t() {
        }
    }
}
