// Stand-in for an R8 outline helper (library internal, minified N.e_2): C(it) throws for an unexpected item.
package N;

import java.util.Iterator;

public final class e_2 {
    public static RuntimeException C(Iterator it) {
        return new ClassCastException(String.valueOf(it.next()));
    }
}
