// Stand-in for a fragment-library internal record (library internal, not under this name in the served jar): only the members the code calls.
package androidx.fragment.app;

public class Q_2 {
    public Holder c;
    public Object a;

    public static class Holder {
        public Object v0;
    }
}
