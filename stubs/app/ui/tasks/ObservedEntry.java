// Stand-in for an androidx internal named LiveData entry (UiTask kind 1, library branch).
package app.ui.tasks;

public class ObservedEntry {
    public String getName() {
        return null;
    }

    public androidx.lifecycle.LiveData getObservable() {
        return null;
    }
}
