// Stand-in for material's CalendarConstraints internals (minified datepicker.b): f start month, i end month.
package com.google.android.material.datepicker;

public class b_2 {
    public o_2 f;
    public o_2 i;
}
