// Stand-in for ActionMenuView's private fields (library internal): m0 menu callback, r0 click listener.
package toolbar;

public class ActionMenuFields {
    public k.i_2 m0;
    public androidx.appcompat.widget.ActionMenuView.OnMenuItemClickListener r0;
}
