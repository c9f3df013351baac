// Stand-in for appcompat's CascadingMenuPopup (library internal, minified k.e_2): its handler and shown menus.
package k;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class e_2 {
    public Handler T = new Handler(Looper.getMainLooper());
    public ArrayList<d_2> V = new ArrayList<>();
}
