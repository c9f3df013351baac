// Stand-in for the activity library's back callback that a fragment host registers (library internal, minified g_2).
package androidx.activity;

public class g_2 extends OnBackPressedCallback {
    public g_2() {
        super(true);
    }

    public g_2(androidx.activity.OnBackPressedDispatcher dispatcher, androidx.fragment.app.FragmentActivity host) {
        super(true);
    }

    @Override
    public void handleOnBackPressed() {
    }
}
