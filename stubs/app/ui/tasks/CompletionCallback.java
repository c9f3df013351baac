// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.ui.tasks;

public interface CompletionCallback {
    default void onComplete(Object value) {
    }

    default void onComplete(Worker worker) {
    }

    default void onComplete(ImageProxy imageProxy) {
    }

    default void onImageAvailable(ImageProxy imageProxy) {
    }
}
