// Stand-in for hbb20 CountryCodePicker (unserved library): the picker view with the members the app's merged click handler reaches.
package com.hbb20;

import android.content.Context;
import android.widget.LinearLayout;

import V4.a_2;

public class CountryCodePicker extends LinearLayout {
    public CountryCodePicker i0 = this;
    public boolean z0;
    public String i = "CCP_PREF_FILE";
    public Context S;
    public String H0 = "selectedCode";
    public a_2 selectedCountry;

    public CountryCodePicker(Context context) {
        super(context);
        this.S = context;
    }

    public void setSelectedCountry(a_2 country) {
        this.selectedCountry = country;
    }
}
