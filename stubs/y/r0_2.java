// Stand-in for a CameraX internal (minified y.r0_2) reached only by MultiTaskRunnable's library branches.
package y;

public class r0_2 {
}
