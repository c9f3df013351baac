// Stand-in for a Facebook SDK AccessToken internal (minified n1.b_2) reached only by MultiTaskRunnable's library branches.
package n1;

public class b_2 {
    public static java.util.Date Z;
    public String S, V, W, Y;
    public java.util.Set i, Q, R;
    public Object T;
    public java.util.Date f, X;

    public b_2(String s, String v, String w, java.util.Set i, java.util.Set q, java.util.Set r, Object t, java.util.Date f,
            java.util.Date refreshed, java.util.Date x, String y) {
    }
}
