// Stand-in for the facebook SDK's device-login DialogFragment (DeviceAuthDialog); the facebook SDK is not in the build.
package app.login;

import androidx.fragment.app.DialogFragment;

public class LoginFragment extends DialogFragment {
    public <T> T onButtonClicked() {
        return null;
    }
    public <T> T createContentView(boolean a0) {
        return null;
    }
    public android.app.Dialog dialog;
    public LoginRequest pendingRequest;
    public void startRequest(LoginRequest request) {
    }
}
