// Stand-in for a Facebook SDK internal (minified p1.d_2) reached only by MultiTaskRunnable's library branches.
package p1;

public class d_2 {
    public void b(android.view.View view) {
    }
}
