// Stand-in for a Facebook SDK AppEvent internal (minified o1.e_2) reached only by MultiTaskRunnable's library branches.
package o1;

public class e_2 {
}
