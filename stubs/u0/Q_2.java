// Stand-in for androidx.core ViewCompat's internal static view map (library internal, minified u0.Q_2).
package u0;

import java.util.WeakHashMap;

public class Q_2 {
    public static final WeakHashMap a = new WeakHashMap();
}
