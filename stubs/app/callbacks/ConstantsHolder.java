// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.callbacks;

/** CameraX's surface-result consumer that completes the texture view's completer (library internal). */
public class ConstantsHolder {
    public ConstantsHolder(int kind, Object completer) {
    }
}
