// Stand-in for a play-services-measurement internal that R8 merged into the app's switch-on-kind classes (library not served): only the members the code calls.
package com.google.android.gms.measurement.internal;

public class w0_2 implements Runnable {
    public w0_2(Object task, int statusCode, java.io.IOException error, byte[] body, java.util.Map headers) {
    }

    @Override
    public void run() {
    }
}
