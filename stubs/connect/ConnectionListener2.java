// Stand-in for material's NavigationView item-selected listener as its menu callback reads it (library internal).
package connect;

import android.view.MenuItem;

public interface ConnectionListener2 {
    boolean onItemSelected(MenuItem item);
}
