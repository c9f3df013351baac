// Stand-in for a CameraX internal capture-result holder (UiTask kind 0, library branch): its callback.
package app.ui.tasks;

public class AppState {
    public Callback callback;

    public interface Callback {
        void onError(camera.CaptureFailure failure);

        void onResult(java.util.List result);
    }
}
