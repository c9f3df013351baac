// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package app.login;

public class RegisterClickListener {
    public <T> T handleResult(androidx.activity.result.ActivityResult a0) {
        return null;
    }
}
