// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package arch;

public class SafeMap {
    public <T> T getEntry(androidx.lifecycle.z_2 a0) {
        return null;
    }
    public boolean size;
    public arch.MapNode end;
    public Object start;
}
