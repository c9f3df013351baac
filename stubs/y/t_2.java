// Stand-in for a CameraX internal (minified y.t_2) reached only by MultiTaskRunnable's library branches.
package y;

public class t_2 {
    public r.l_2 g;
    public java.util.concurrent.Executor d;
    public android.os.HandlerThread f;
}
