// Stand-in for a Facebook SDK SessionEventsState internal (minified o1.r_2) reached only by MultiTaskRunnable's library branches.
package o1;

public class r_2 {
    public void a(e_2 event) {
    }
}
