// Stand-in for a Facebook SDK internal (minified u1.g_2) reached only by MultiTaskRunnable's library branches.
package u1;

public class g_2 {
    public java.util.ArrayList r = new java.util.ArrayList();

    public void d(java.util.ArrayList list, A1.d_2 callback) {
    }
}
