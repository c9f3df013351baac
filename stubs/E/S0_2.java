// Stand-in for a CameraX internal (minified E.S0_2) reached only by MultiTaskRunnable's library branches.
package E;

public class S0_2 {
}
