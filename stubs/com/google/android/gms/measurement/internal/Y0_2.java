// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

/**
 * Returns fixed executor, config and logger objects made with the instance; h() returns the
 * instance itself, K() returns null, and every other method does nothing.
 */
public class Y0_2 {
    public j_2 Q;
    public T_2 f;
    public M0_2 W;
    public i1_2 T;
    public J_2 V;
    public T0_2 S;
    public K_2 R;
    public int d0;
    public int e0;
    public boolean Z;
    private final S0_2 executor = new S0_2();
    private final f config = new f();
    private final F_2 logger = new F_2();

    public S0_2 j() {
        return executor;
    }

    public f G() {
        return config;
    }

    public F_2 g() {
        return logger;
    }

    public Object h() {
        return this;
    }

    public static void F(Object component) {
    }

    public void A() {
    }
    public Y_2 Y;

    public void k() {
    }

    public void q(b_2 entry, f1 params) {
    }

    public void p(b_2 entry, f1 params) {
    }

    public void R(p_2 event, f1 params) {
    }

    public void P(p_2 event, String appId) {
    }

    public void n(Z0_2 attribute, f1 params) {
    }

    public void m(Z0_2 attribute, f1 params) {
    }

    public Object K() {
        return null;
    }

    public void i(String appId, int status, java.io.IOException error, byte[] body, java.util.Map headers) {
    }
}
