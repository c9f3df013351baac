// Stand-in for a CameraX internal (minified y.d0_2) reached only by MultiTaskRunnable's library branches.
package y;

public class d0_2 {
}
