// Stand-in for a Facebook SDK AppEventsLogger internal (minified o1.k_2) reached only by MultiTaskRunnable's library branches.
package o1;

public class k_2 {
    public k_2(android.content.Context context, String appId) {
    }

    public void d(String event, android.os.Bundle parameters) {
    }

    public void f(String event, android.os.Bundle parameters) {
    }
}
