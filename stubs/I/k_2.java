// Stand-in for a Facebook SDK refresh result internal (minified I.k_2) reached only by MultiTaskRunnable's library branches.
package I;

public class k_2 {
    public Object c, d, e;
    public int a, b;
}
