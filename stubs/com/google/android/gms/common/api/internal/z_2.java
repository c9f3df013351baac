// Stand-in for a play-services internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.google.android.gms.common.api.internal;

public class z_2 extends android.content.BroadcastReceiver {
    public android.content.Context a;

    public z_2(Object task) {
    }

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
    }
}
