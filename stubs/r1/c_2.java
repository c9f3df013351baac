// Stand-in for a Facebook SDK internal (minified r1.c_2) reached only by MultiTaskRunnable's library branches.
package r1;

public class c_2 {
}
