// Stand-in for a play-services internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.google.android.gms.common.api.internal;

import java.util.concurrent.atomic.AtomicReference;

public class t_2 {
    public boolean i;
    public Object f_2;
    public com.google.android.gms.common.e_2 S;
    public final AtomicReference<Object> Q = new AtomicReference<>();
    public h_2 U;

    public android.app.Activity a() {
        return null;
    }

    public void c(android.os.Bundle state) {
    }

    public void d() {
    }

    public void f() {
    }

    public void g() {
    }
}
