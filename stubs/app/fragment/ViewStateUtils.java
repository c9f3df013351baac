// Stand-in for a fragment-library view-state helper (library internal).
package app.fragment;

public final class ViewStateUtils {
    private ViewStateUtils() {
    }

    public static void applyState(Object view, Object state) {
    }
}
