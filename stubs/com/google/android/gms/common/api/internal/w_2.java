// Stand-in for a play-services internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.google.android.gms.common.api.internal;

public class w_2 {
    public com.google.android.gms.common.api.Api.Client b;

    public void e() {
    }

    public void l(com.google.android.gms.common.ConnectionResult result, Exception e) {
    }
}
