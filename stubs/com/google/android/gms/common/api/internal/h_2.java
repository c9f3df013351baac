// Stand-in for a play-services internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.google.android.gms.common.api.internal;

public class h_2 {
    public final java.util.Map<Object, Object> j = new java.util.HashMap<>();
    public android.os.Handler n;

    public void h(com.google.android.gms.common.ConnectionResult result, int clientId) {
    }
}
