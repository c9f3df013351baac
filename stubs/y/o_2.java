// Stand-in for a CameraX internal (minified y.o_2) reached only by MultiTaskRunnable's library branches.
package y;

public class o_2 {
    public o_2(java.util.ArrayList ids, Object extra) {
    }
}
