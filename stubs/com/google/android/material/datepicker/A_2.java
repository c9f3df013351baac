// Stand-in for material's internal YearGridAdapter (minified datepicker.A): d is its calendar.
package com.google.android.material.datepicker;

public class A_2 {
    public j_2 d;
}
