// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package arch;

public class MapNode {
    public app.ui.tasks.DeferredValue value;
    public MapNode() {
    }
    public MapNode(androidx.lifecycle.z_2 a0, androidx.lifecycle.y_2 a1) {
    }
    public Object next;
    public Object previous;
}
