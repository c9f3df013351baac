// Stand-in for a CameraX internal (minified w.a_2) reached only by MultiTaskRunnable's library branches.
package w;

public class a_2 {
    public final Object a = new Object();
    public final java.util.HashMap c = new java.util.HashMap();
    public final java.util.HashMap d = new java.util.HashMap();
    public final java.util.HashMap e = new java.util.HashMap();
    public final java.util.HashMap f = new java.util.HashMap();
    public int g;
}
