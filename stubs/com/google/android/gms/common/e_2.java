// Stand-in for a play-services internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.google.android.gms.common;

public class e_2 {
    public android.content.Intent b(int errorCode, android.content.Context context, String tag) {
        return null;
    }

    public void h(android.app.Activity activity, Object fragment, int errorCode, Object listener) {
    }

    public static void f(android.app.Activity activity, android.app.Dialog dialog, String tag, Object listener) {
    }
}
