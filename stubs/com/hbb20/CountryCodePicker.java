// Stand-in for hbb20 CountryCodePicker (unserved library): a country picker view that keeps the chosen country (by
// name code) and gives its calling code; only the members the app reaches.
package com.hbb20;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import V4.a_2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryCodePicker extends LinearLayout {
    private static final Map<String, String> CODES = new HashMap<>();

    static {
        CODES.put("BR", "55");
        CODES.put("PT", "351");
        CODES.put("AR", "54");
        CODES.put("MX", "52");
        CODES.put("US", "1");
        CODES.put("ES", "34");
    }

    public CountryCodePicker i0 = this;
    public boolean z0;
    public String i = "CCP_PREF_FILE";
    public Context S;
    public String H0 = "ccp_last_selection";
    public boolean o0 = true;
    public boolean s0 = true;
    public a_2 f0;
    public EditText carrierNumber;
    public Object dialogEventsListener;

    public CountryCodePicker(Context context) {
        super(context);
        this.S = context;
        setCountryForNameCode(Locale.getDefault().getCountry());
    }

    public void setSelectedCountry(a_2 country) {
        if (country != null) {
            this.f0 = country;
        }
    }

    public void setCountryForNameCode(String nameCode) {
        a_2 country = new a_2();
        country.f = nameCode == null || !CODES.containsKey(nameCode.toUpperCase(Locale.ROOT)) ? "BR" : nameCode.toUpperCase(Locale.ROOT);
        this.f0 = country;
    }

    public String getSelectedCountryCode() {
        return CODES.get(this.f0.f);
    }

    public void setAutoDetectedCountry(boolean detect) {
    }

    public void setCountryPreference(String nameCodes) {
    }

    public void setContentColor(int color) {
    }

    public void setDialogTextColor(int color) {
    }

    public void setDialogEventsListener(Object listener) {
        this.dialogEventsListener = listener;
    }

    public void setEditText_registeredCarrierNumber(EditText editText) {
        this.carrierNumber = editText;
    }
}
