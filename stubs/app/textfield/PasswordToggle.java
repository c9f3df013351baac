// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.textfield;

public class PasswordToggle {
    public android.widget.EditText textView;
    public <T> T refresh() {
        return null;
    }
}
