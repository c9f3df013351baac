// Stand-in for a play-services internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.google.android.gms.cloudmessaging;

public class g_2 {
    public int a;
    public Object c;
    public final android.util.SparseArray<Object> e = new android.util.SparseArray<>();
    public j_2 f;

    public void a(String reason) {
    }

    public void c() {
    }
}
