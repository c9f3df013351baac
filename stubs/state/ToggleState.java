// Stand-in for a CameraX internal on/off state (UiTask kind 6, library branch).
package state;

public class ToggleState {
    public boolean enabled;
}
