// Stand-in for a library background call whose result goes to a handler (library internal).
package app.concurrent;

public interface ResultCallable {
    Object call() throws Exception;
}
