// Stand-in for a Kotlin CollectionsKt internal (minified h5.i_2) reached only by MultiTaskRunnable's library branches.
package h5;

public final class i_2 {
    public static String l(Iterable list, Object a, Object b, Object c, Object d, int mask) {
        return String.valueOf(list);
    }

    public static boolean i(Object set, Object key) {
        return set instanceof java.util.Collection && ((java.util.Collection) set).contains(key);
    }
}
