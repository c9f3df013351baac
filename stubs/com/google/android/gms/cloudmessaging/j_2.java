// Stand-in for a play-services internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.google.android.gms.cloudmessaging;

public class j_2 {
    public int a;
    public java.util.concurrent.Executor b;

    public void a(Exception failure) {
    }
}
