package app.login;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

public final class LoginDialog extends Dialog {

    public final LoginFragment fragment;

    public LoginDialog(LoginFragment fragment, FragmentActivity activity) {
        super(activity, 2131952796);
        this.fragment = fragment;
    }

    /**
     * This only defers to Dialog, so back keeps the default cancel behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
