// Stand-in for a CameraX internal capture failure (UiTask kind 0, library branch).
package camera;

public class CaptureFailure {
}
