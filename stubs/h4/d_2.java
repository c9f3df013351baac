// Stand-in for R8's string-builder outline (library internal, minified h4.d_2): e appends two parts and gives the text.
package h4;

public final class d_2 {
    public static String e(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
