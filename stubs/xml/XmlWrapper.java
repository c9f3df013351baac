// Stand-in for a gms string helper (library internal): appends two parts to a builder.
package xml;

public final class XmlWrapper {
    public static String append(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
