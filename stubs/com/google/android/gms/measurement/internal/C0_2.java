// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class C0_2 {
    public static void F(Object screen, android.os.Bundle bundle, boolean flag) {
    }

    public Object D(boolean flag) {
        return null;
    }
    public String a0;

    public void G(String value) {
    }

    public void u() {
    }
}
