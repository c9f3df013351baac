// Stand-in for material's internal MaterialCalendar (minified datepicker.j): current month, constraints, month and mode setters.
package com.google.android.material.datepicker;

public class j_2 {
    public o_2 O0;
    public b_2 N0;
    public int P0;

    public void g0(o_2 month) {
        this.O0 = month;
    }

    public void h0(int selector) {
    }
}
