// Stand-in for a CameraX internal (minified P2.p_2) reached only by MultiTaskRunnable's library branches.
package P2;

public class p_2 {
}
