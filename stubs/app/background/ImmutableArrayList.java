// Stand-in for an ML Kit event-logging internal merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package app.background;

public class ImmutableArrayList {
    public static final ImmutableArrayList EMPTY = new ImmutableArrayList(0, new Object[0]);

    public ImmutableArrayList(int size, Object[] items) {
    }
}
