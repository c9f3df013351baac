// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package F0;

public class DrawerLayoutParams extends android.view.ViewGroup.LayoutParams {
    public boolean isPeeking;

    public DrawerLayoutParams(int width, int height) {
        super(width, height);
    }
}
