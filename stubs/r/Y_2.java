// Stand-in for a CameraX camera2 internal (library not served, minified r.*) reached by ListenerAdapter's library branch.
package r;

public class Y_2 {
    public final Object i = new Object();
    public Object S = new java.util.LinkedHashSet();

    public Object j() {
        return new java.util.ArrayList(((java.util.Set) S));
    }
}
