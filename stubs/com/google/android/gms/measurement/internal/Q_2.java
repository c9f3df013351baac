// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class Q_2 {
    public final O_2 e0 = new O_2();
    public final O_2 i0 = new O_2();
    public final O_2 j0 = new O_2();
    public final O_2 T = new O_2();
    public final O_2 U = new O_2();

    public O_2 B() {
        return new O_2();
    }
    public final BoolPref Z = new BoolPref();
    public final O_2 c0 = new O_2();
    public final O_2 h0 = new O_2();

    public boolean D(long now) {
        return false;
    }
}
