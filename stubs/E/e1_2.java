// Stand-in for a CameraX internal (minified E.e1_2) reached only by MultiTaskRunnable's library branches.
package E;

public class e1_2 {
    public boolean e;
    public boolean f;
}
