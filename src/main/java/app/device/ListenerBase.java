/*
 * Callback base: subclasses must handle completion and a boolean result, while state changes are
 * optional and ignored by default.
 */
package app.device;

public abstract class ListenerBase {
    public abstract void onComplete();

    public abstract void onResult(boolean z);

    public void onStateChanged(boolean z) {
    }
}
