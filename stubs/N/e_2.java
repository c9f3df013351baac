// Stand-in for R8's string-builder outlines (library internal, minified N.e_2): G/H start a builder, E joins two strings, C throws for an unexpected item.
package N;

import java.util.Iterator;

public final class e_2 {
    public static StringBuilder G(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder H(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static String E(String a, String b) {
        return a + b;
    }

    public static RuntimeException C(Iterator it) {
        return new ClassCastException(String.valueOf(it.next()));
    }
}
