// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.google.android.gms.cloudmessaging;

public class a_2 {
    public Object b;
    public Object d;
    public Object e;
    public Object c;
    public Object a;
}
