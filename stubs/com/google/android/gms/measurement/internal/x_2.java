// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class x_2 {
    public static final Object h0 = new Object();
    public static final Object m0 = new Object();
    public static final Object R = new Object();
    public static final Object r0 = new Object();
    public static final Object j0 = new Object();
    public static final Object t0 = new Object();
}
