// Stand-in for a Facebook SDK internal (minified y1.a_2) reached only by MultiTaskRunnable's library branches.
package y1;

public class a_2 {
}
