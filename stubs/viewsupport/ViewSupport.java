// Stand-in for androidx.core ViewCompat's internal static view map (read by the merged focus listener; not public API).
package viewsupport;

import java.util.WeakHashMap;

public final class ViewSupport {
    public static final WeakHashMap viewMap = new WeakHashMap();
}
