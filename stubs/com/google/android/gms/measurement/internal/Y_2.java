// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class Y_2 {
    public F_2 W;
    public f U;
    public Q_2 V;
    public C0_2 c0;
    public u0_2 d0;

    public static void n(Object component) {
    }

    public static void l(Object component) {
    }

    public static void m(Object component) {
    }
    public X_2 X;
    public c1_2 Z;
    public android.content.Context f;

    public static Y_2 d(android.content.Context context, Object params, Long initTime) {
        Y_2 y = new Y_2();
        y.f = context;
        y.W = new F_2();
        return y;
    }

    public boolean e() {
        return false;
    }
    public Object b0 = new Object();
}
