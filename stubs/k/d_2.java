// Stand-in for CascadingMenuPopup.CascadingMenuInfo (library internal, minified k.d_2): b = its menu.
package k;

public class d_2 {
    public k_2 b;
}
