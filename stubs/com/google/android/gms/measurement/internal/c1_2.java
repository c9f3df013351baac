// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class c1_2 {
    public android.os.Bundle p0(android.net.Uri uri) {
        return null;
    }

    public p_2 T(String appId, String name, android.os.Bundle params, String origin, long time, boolean flag) {
        return null;
    }

    public void Y(Object receiver, String value) {
    }
}
