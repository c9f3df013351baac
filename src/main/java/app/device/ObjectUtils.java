/*
 * Equality that tolerates null: same reference, including both null, is equal; otherwise
 * a.equals(b) decides.
 */
package app.device;

public abstract class ObjectUtils {

    public static boolean objectsEqual(Object a, Object b) {
        if (a == b) return true;
        return (a != null && a.equals(b));
    }
}
