// Stand-in for a Facebook SDK internal (minified r1.j_2) reached only by MultiTaskRunnable's library branches.
package r1;

public class j_2 {
    public static String e = "ViewIndexer";
    public String d;
    public java.util.Timer c;

    public void b(Object request, String hash) {
    }
}
