// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package T0;

public class u_2 {
    public T0.ScrollState c;
    public long B;
    public RecyclerHost r;
    public android.graphics.Rect A;
    public float j;
    public float h;
    public float k;
    public float i;
    public Callback m = new Callback();
    public Runnable s;

    public void n(T0.ScrollState selected) {
    }

    /** ItemTouchHelper.Callback's auto-scroll step (library internal). */
    public static class Callback {
        public int c(androidx.recyclerview.widget.RecyclerView view, int size, int overshoot, long time) {
            return 0;
        }
    }

    /** RecyclerView as the drag scroller reads it (library internal): its helper layout manager and decoration insets. */
    public static class RecyclerHost extends androidx.recyclerview.widget.RecyclerView {
        public RecyclerHost(android.content.Context context) {
            super(context);
        }

        @Override
        public LayoutManagerHelper getLayoutManager() {
            return (LayoutManagerHelper) super.getLayoutManager();
        }

        public android.graphics.Rect K(android.view.View child) {
            return new android.graphics.Rect();
        }
    }
}
