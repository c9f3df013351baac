// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class F_2 {
    public final E_2 a0 = new E_2();
    public final E_2 T = new E_2();
    public final E_2 W = new E_2();
    public final E_2 b0 = new E_2();
    public final E_2 Y = new E_2();
}
