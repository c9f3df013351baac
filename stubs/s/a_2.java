// Stand-in for a CameraX camera2 CameraAccessExceptionCompat internal (minified s.a_2) reached only by MultiTaskRunnable's library branches.
package s;

public class a_2 extends Exception {
}
