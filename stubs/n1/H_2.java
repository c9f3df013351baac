// Stand-in for a Facebook SDK GraphRequestBatch internal (minified n1.H_2) reached only by MultiTaskRunnable's library branches.
package n1;

public class H_2 {
    public java.util.ArrayList R = new java.util.ArrayList();
}
