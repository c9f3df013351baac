// Stand-in for CameraX's DeviceQuirks registry (CameraX internals not served).
package quirk;

public final class QuirkRegistry {
    public static final QuirkRegistry instance = new QuirkRegistry();

    public Object find(Class<?> quirkClass) {
        return null;
    }
}
