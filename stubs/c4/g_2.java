// Stand-in for a CameraX internal (minified c4.g_2) reached only by MultiTaskRunnable's library branches.
package c4;

public class g_2 {
    public Object Q;
    public Object i;
}
