// Stand-in for a Facebook SDK internal (library not served, minified n1.O_2): b() = whether the SDK is initialized.
package n1;

public final class O_2 {
    public static boolean b() {
        return false;
    }
}
