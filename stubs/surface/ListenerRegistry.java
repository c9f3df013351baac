// Stand-in for a CameraX internal listener registry (UiTask default branch): listeners and their executors.
package surface;

public class ListenerRegistry {
    public Object listeners = new java.util.HashSet();
    public Object executors = new android.util.ArrayMap();
}
