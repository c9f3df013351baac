package strings;

/**
 * Joins the pieces of the texts and messages the screens build.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, Object middle, String last) {
        return first + middle + last;
    }

    /** A builder holding both pieces, for further appends. */
    public static StringBuilder builderOf(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
