// Stand-in for a Facebook SDK internal (minified A1.d_2) reached only by MultiTaskRunnable's library branches.
package A1;

public class d_2 {
}
