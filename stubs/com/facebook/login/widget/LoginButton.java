// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.facebook.login.widget;

public class LoginButton extends android.widget.Button {
    public LoginButton(android.content.Context context) {
        super(context);
    }

    public String i;
    public android.view.View.OnClickListener R;
    public android.view.View.OnClickListener Q;
    public static int p0;
    public android.app.Activity getActivity() {
        return null;
    }
    public <T> T f(java.lang.Object a0) {
        return null;
    }
}
