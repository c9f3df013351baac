package app.device;

public abstract class ObjectUtils {

    /**
     * Null-safe equality: two nulls are equal, and exactly one null is not.
     */
    public static boolean objectsEqual(Object obj1, Object obj2) {
        if (obj1 == obj2) return true;
        return (obj1 != null && obj1.equals(obj2));
    }
}
