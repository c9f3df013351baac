// Stand-in for Kotlin's Intrinsics null check as the Facebook SDK calls it (library internal).
package check;

public final class Checks {
    public static void checkValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression);
        }
    }
}
