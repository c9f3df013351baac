// Stand-in for Toolbar's private fields read by its merged menu callbacks (library internal): f menu view, x0 menu host, F0 menu callback, z0 click listener.
package toolbar;

public class ToolbarFields {
    public MenuView f = new MenuView();
    public MenuHost x0 = new MenuHost();
    public br.com.midemex.DispatchingWrapper F0;
    public androidx.appcompat.widget.Toolbar.OnMenuItemClickListener z0;
    public ExpandedItemPresenter D0;

    public static class MenuView {
        public l.j_2 k0;
    }

    public static class MenuHost {
        public Object Q = new java.util.concurrent.CopyOnWriteArrayList();
    }
}
