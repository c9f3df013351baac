// Stand-in for material's internal Month (minified datepicker.o): i is the year.
package com.google.android.material.datepicker;

public class o_2 {
    public int i;

    public static o_2 b(int year, int month) {
        o_2 m = new o_2();
        m.i = year;
        return m;
    }

    public int a(o_2 other) {
        return Integer.compare(this.i, other.i);
    }
}
