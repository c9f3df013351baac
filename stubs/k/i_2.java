// Stand-in for appcompat's MenuBuilder.Callback (library internal, minified k.i_2).
package k;

import android.view.MenuItem;

public interface i_2 {
    void r(k_2 menu);

    boolean l(k_2 menu, MenuItem item);
}
