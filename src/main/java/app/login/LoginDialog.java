/*
 * Dialog built on the activity with the customDialog style, keeping a reference to its fragment;
 * back press only runs the default Dialog handling.
 */
package app.login;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import br.com.midemex.R;

public final class LoginDialog extends Dialog {

    public final LoginFragment fragment;

    public LoginDialog(LoginFragment fragment, FragmentActivity activity) {
        super(activity, R.style.customDialog);
        this.fragment = fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
