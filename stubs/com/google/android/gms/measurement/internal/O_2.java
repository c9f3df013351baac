// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class O_2 {
    private long valor;

    public void b(boolean value) {
    }

    public void b(long value) {
        valor = value;
    }

    public long a() {
        return valor;
    }

    private String texto;

    public void h(String value) {
        texto = value;
    }

    public boolean e() {
        return false;
    }
    public String g() {
        return texto;
    }
}
