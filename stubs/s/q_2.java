// Stand-in for a CameraX camera2 CameraManagerCompat internal (minified s.q_2) reached only by MultiTaskRunnable's library branches.
package s;

public class q_2 {
    public String[] c() throws a_2 {
        return new String[0];
    }
}
