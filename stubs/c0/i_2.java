// Stand-in for a concurrent-futures CallbackToFutureAdapter.Completer internal (minified c0.i_2) reached only by MultiTaskRunnable's library branches.
package c0;

public class i_2 {
    public void a(Object value) {
    }

    public void b(Throwable error) {
    }
}
