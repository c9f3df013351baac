// Stand-in for androidx.core's WindowInsetsCompat (library internal, minified u0.o0_2): top inset d(), impl a.
package u0;

public class o0_2 {
    public m0_2 a = new m0_2();
    public int top;

    public int d() {
        return top;
    }
}
