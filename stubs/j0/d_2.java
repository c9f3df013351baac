// Stand-in for CoordinatorLayout.LayoutParams as its insets code reads it (library internal, minified j0.d_2): a = behavior.
package j0;

public class d_2 extends android.view.ViewGroup.LayoutParams {
    public Object a;

    public d_2(int width, int height) {
        super(width, height);
    }
}
