// Stand-in for a play-services internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.google.android.gms.cloudmessaging;

public class h_2 implements Runnable {
    public h_2(g_2 connection, int kind) {
    }

    @Override
    public void run() {
    }
}
