// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.facebook.login.widget;

public class LoginButton {
    public <T> T getContext() {
        return null;
    }
    public boolean i;
    public android.view.View.OnClickListener R;
    public android.view.View.OnClickListener Q;
    public static int p0;
    public <T> T getVisibility() {
        return null;
    }
    public <T> T getActivity() {
        return null;
    }
    public <T> T f(java.lang.Object a0) {
        return null;
    }
}
