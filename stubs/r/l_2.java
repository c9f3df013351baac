// Stand-in for a CameraX camera2 internal (minified r.l_2) reached only by MultiTaskRunnable's library branches.
package r;

public class l_2 {
    public w.a_2 b;
    public J j;

    public static class J {
        public void f() {
        }
    }
}
