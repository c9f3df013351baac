// Stand-in for the CameraX internal whose process() a posted runnable calls (app.callbacks.ActionRunnable).
package app.ui.tasks;

public interface Worker {
    void process();
}
