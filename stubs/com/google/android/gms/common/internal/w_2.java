// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.google.android.gms.common.internal;

public class w_2 {
    public static <T> T i(java.lang.Exception a0) {
        return null;
    }
}
