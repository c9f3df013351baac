// Stand-in for Toolbar.OnMenuItemClickListener as the toolbar keeps it (library internal, minified l.i1_2).
package l;

import android.view.MenuItem;

public interface i1_2 {
    boolean onMenuItemClick(MenuItem item);
}
