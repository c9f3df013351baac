// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class P0_2 {
    public d1_2 Q;
    public long i;
    public long f;
}
