// Stand-in for a Facebook SDK GraphResponse internal (minified n1.I_2) reached only by MultiTaskRunnable's library branches.
package n1;

public class I_2 {
}
