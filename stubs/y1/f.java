// Stand-in for a Facebook SDK internal (minified y1.f) reached only by MultiTaskRunnable's library branches.
package y1;

public final class f {
    public static final f a = new f();

    public void b(c_2 type, String applicationId, java.util.List events) {
    }
}
