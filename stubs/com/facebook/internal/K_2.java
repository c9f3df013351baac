// Stand-in for a Facebook SDK Utility internal (minified com.facebook.internal.K_2) reached only by MultiTaskRunnable's library branches.
package com.facebook.internal;

public final class K_2 {
    public static String v(String algorithm, byte[] bytes) {
        return null;
    }
    public static Object a(String authority, String path, android.os.Bundle params) {
        return null;
    }

    public static String o() {
        return "";
    }
}
