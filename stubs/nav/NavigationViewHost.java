// Stand-in for material's NavigationView as its menu callback reads its private listener (library internal).
package nav;

public class NavigationViewHost {
    public com.google.android.material.navigation.NavigationView.OnNavigationItemSelectedListener a0;
}
