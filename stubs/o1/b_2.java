// Stand-in for a Facebook SDK AccessTokenAppIdPair internal (minified o1.b_2) reached only by MultiTaskRunnable's library branches.
package o1;

public class b_2 {
}
