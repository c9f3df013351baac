// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class f {
    public T_2 Q;

    public boolean C(String appId, Object flag) {
        return false;
    }

    public long z(String appId, Object flag) {
        return 0L;
    }

    public boolean G() {
        return false;
    }
}
