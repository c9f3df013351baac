// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class u0_2 {
    public void N(String origin, String name, android.os.Bundle params, long time) {
    }
    public final java.util.concurrent.atomic.AtomicReference<String> U = new java.util.concurrent.atomic.AtomicReference<>();

    public void M(String origin, String name, android.os.Bundle params) {
    }
    public void z(long time, Object value, String origin, String name) {
    }
}
