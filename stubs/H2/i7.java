// Stand-in for android-maps-utils' internal MathUtil.wrap (library internal, minified H2.i7): wraps a value into [min, max).
package H2;

public final class i7 {
    public static double a(double n, double min, double max) {
        return (n >= min && n < max) ? n : ((((n - min) % (max - min)) + (max - min)) % (max - min)) + min;
    }
}
