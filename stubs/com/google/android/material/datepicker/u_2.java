// Stand-in for a library internal that R8 merged into the app's switch-on-kind classes (not served under this name): only the members the code calls.
package com.google.android.material.datepicker;

public class u_2 {
    public com.google.android.material.textfield.TextInputLayout f;
    public java.text.DateFormat i = java.text.DateFormat.getDateInstance();
    public void a() {
        return;
    }
}
