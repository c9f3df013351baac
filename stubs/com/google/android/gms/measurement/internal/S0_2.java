// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class S0_2 {
    public Object f_2;
    public R0_2 S;

    public void u() {
    }

    public void c() {
    }
    public void z() {
    }

    public void C(Runnable task) {
        task.run();
    }
}
