// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class zzgh {
    public void zzv(String referrer, android.os.Bundle bundle) {
    }

    public static Y0_2 zzw(zzgh service) {
        return null;
    }

    public p_2 zzb(p_2 event, f1 params) {
        return event;
    }
}
