// Stand-in for a CameraX camera2 internal (library not served, minified r.*) reached by ListenerAdapter's library branch.
package r;

public final class v_2 {
    public static int k(int state) {
        return state;
    }

    public static String m(int state) {
        return String.valueOf(state);
    }
}
