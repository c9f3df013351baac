// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.facebook.internal;

public class A_2 {
    public static <T> T f(java.lang.String a0, boolean a1) {
        return null;
    }
}
