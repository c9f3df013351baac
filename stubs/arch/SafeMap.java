// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package arch;

public class SafeMap {
    public MapNode getEntry(androidx.lifecycle.z_2 key) {
        return null;
    }
    public int size;
    public MapNode end;
    public MapNode start;
}
