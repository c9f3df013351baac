// Stand-in for play-services-base's sign-in coordinator zact, not public in the served jar (library internal): only the members the code calls.
package com.google.android.gms.common.api.internal;

public class zact {
    public static Object zac(zact coordinator) {
        return null;
    }

    public static void zad(zact coordinator, signin.SignInResponseData response) {
    }
}
