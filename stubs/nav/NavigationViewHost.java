// Stand-in for material's NavigationView as its menu callback reads its private listener (library internal).
package nav;

import connect.ConnectionListener2;

public class NavigationViewHost {
    public ConnectionListener2 a0;
}
