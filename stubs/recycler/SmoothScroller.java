// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package recycler;

public class SmoothScroller {
    public boolean overridden;
    public androidx.recyclerview.widget.RecyclerView.ViewHolder viewHolder;
    public boolean ended;
}
