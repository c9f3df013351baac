// Stand-in for a CameraX internal capture session setup (UiTask default branch): its listener registry.
package capture;

public class CaptureSetup {
    public surface.ListenerRegistry registry;
}
