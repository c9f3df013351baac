// Stand-in for a CameraX internal capture-result listener (UiTask default branch).
package app.ui.tasks;

public interface ResultListener {
}
