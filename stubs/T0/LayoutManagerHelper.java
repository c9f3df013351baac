// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package T0;

public class LayoutManagerHelper {
    public androidx.recyclerview.widget.RecyclerView recyclerView;
    public <T> T canScrollHorizontally() {
        return null;
    }
    public <T> T canScrollVertically() {
        return null;
    }
}
