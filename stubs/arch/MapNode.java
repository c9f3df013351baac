// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package arch;

public class MapNode {
    public Object value;
    public MapNode() {
    }
    public MapNode(androidx.lifecycle.z_2 key, androidx.lifecycle.y_2 value) {
        this.value = value;
    }
    public MapNode next;
    public MapNode previous;
}
