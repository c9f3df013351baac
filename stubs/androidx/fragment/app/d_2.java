// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package androidx.fragment.app;

public class d_2 {
    public android.view.View b;
    public android.view.ViewGroup a;
    public T0.ScrollState c;
}
