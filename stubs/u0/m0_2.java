// Stand-in for androidx.core's WindowInsetsCompat.Impl (library internal, minified u0.m0_2): m() = isConsumed.
package u0;

public class m0_2 {
    public boolean consumed;

    public boolean m() {
        return consumed;
    }
}
