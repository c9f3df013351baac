// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.ui.tasks;

public class BaseTileLayout {
    public Object terminationFuture;
    public static Object usedCount;
    public static Object totalCount;
    public Object lock;
    public boolean closed;
    public Object useCount;
}
