// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class M0_2 {
    public final N_2 W = new N_2();

    public M0_2(Y0_2 uploader) {
    }

    public void y() {
    }
}
