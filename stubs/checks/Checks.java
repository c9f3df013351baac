// Stand-in for kotlin's Intrinsics.areEqual inlined into UiTask's library branch.
package checks;

public final class Checks {
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
