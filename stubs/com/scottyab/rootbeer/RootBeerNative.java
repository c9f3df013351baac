// Stand-in for RootBeer's com.scottyab.rootbeer.RootBeerNative (library not served): its native library is never loaded.
package com.scottyab.rootbeer;

public class RootBeerNative {
    public static boolean a = false;

    public void setLogDebugMessages(boolean debug) {
    }

    public int checkForRoot(Object[] paths) {
        return 0;
    }
}
