// Stand-in for CameraX's PreviewView surface-ready listener (UiTask kind 7, library branch).
package app.ui.tasks;

public interface CandidaturaActionCallback {
    void complete();
}
