// Stand-in for a Facebook SDK GraphRequest.Callback internal (minified n1.C_2) reached only by MultiTaskRunnable's library branches.
package n1;

public interface C_2 {
    void a(I_2 response);
}
