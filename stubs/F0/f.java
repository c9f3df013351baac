// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package F0;

public class f {
    public DragHelper b = new DragHelper();
    public int a;
    public DrawerHost d;

    /** The drawer's ViewDragHelper (library internal): edge size o, s() settles a view. */
    public static class DragHelper {
        public int o;

        public boolean s(android.view.View view, int left, int top) {
            return false;
        }
    }

    /** DrawerLayout's private members the peek runnable reads (library internal). */
    public abstract static class DrawerHost extends android.view.ViewGroup {
        public boolean i0;

        public DrawerHost(android.content.Context context) {
            super(context);
        }

        public android.view.View f(int gravity) {
            return null;
        }

        public int j(android.view.View drawer) {
            return 0;
        }

        public void c(android.view.View drawer) {
        }
    }
}
