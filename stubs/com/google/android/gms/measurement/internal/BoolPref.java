// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class BoolPref {
    private boolean valor;

    public boolean a() {
        return valor;
    }

    public void b(boolean value) {
        valor = value;
    }
}
