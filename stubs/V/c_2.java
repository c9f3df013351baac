// Stand-in for a CameraX internal (minified V.c_2) reached only by MultiTaskRunnable's library branches.
package V;

public class c_2 {
    public Object b = new java.util.HashSet();
    public Object c = new android.util.ArrayMap();
}
