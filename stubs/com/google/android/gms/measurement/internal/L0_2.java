// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class L0_2 {
    public zzed R;
    public Object f_2;

    public void F() {
    }
}
