// Stand-in for a Facebook SDK internal (minified G2.v_2) reached only by MultiTaskRunnable's library branches.
package G2;

public class v_2 {
    public Holder n() {
        return new Holder();
    }

    public static class Holder {
        public n1.b_2 c;

        public void c(n1.b_2 token, boolean save) {
        }
    }
}
