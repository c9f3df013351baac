// Stand-in for CameraX's internal Logger (library internal, minified H2.E7).
package H2;

public final class E7 {
    public static void j(String tag, String message, Throwable t) {
        android.util.Log.e(tag, message, t);
    }
}
