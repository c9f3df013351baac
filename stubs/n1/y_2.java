// Stand-in for a Facebook SDK FacebookSdk internal (minified n1.y_2) reached only by MultiTaskRunnable's library branches.
package n1;

public final class y_2 {
    public static Object b() {
        return null;
    }

    public static android.content.Context a() {
        return null;
    }
    public static y_2 a;

    public static String d() {
        return "";
    }
}
