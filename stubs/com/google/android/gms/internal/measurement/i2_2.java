// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.internal.measurement;

public class i2_2 {
    public static final i2_2 i = new i2_2();
    public final Supplier f = new Supplier();

    public static class Supplier {
        public Object a() {
            return new j2_2();
        }
    }
}
