// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package T0;

public abstract class LayoutManagerHelper extends androidx.recyclerview.widget.RecyclerView.LayoutManager {
    public u_2.RecyclerHost recyclerView;
}
