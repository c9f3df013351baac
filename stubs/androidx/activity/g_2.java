// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package androidx.activity;

public class g_2 {
    public g_2() {
    }
    public g_2(androidx.activity.OnBackPressedDispatcher a0, androidx.fragment.app.FragmentActivity a1) {
    }
}
