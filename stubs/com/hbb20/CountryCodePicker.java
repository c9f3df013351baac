// Stand-in for hbb20 CountryCodePicker (library not served here): a label holding the chosen country's phone code, checking the number typed in its EditText.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CountryCodePicker extends TextView {
    private static final Map<String, String> CODIGOS = new HashMap<>();
    static {
        CODIGOS.put("BR", "55");
        CODIGOS.put("AR", "54");
        CODIGOS.put("PY", "595");
        CODIGOS.put("UY", "598");
        CODIGOS.put("CL", "56");
        CODIGOS.put("MX", "52");
        CODIGOS.put("PT", "351");
        CODIGOS.put("US", "1");
    }

    private String defaultCode = "55";
    private String selectedCode = "55";
    private EditText carrierNumber;

    public CountryCodePicker(Context context) {
        super(context);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditText_registeredCarrierNumber(EditText editText) {
        carrierNumber = editText;
    }

    public void setDefaultCountryUsingNameCode(String nameCode) {
        String code = CODIGOS.get(nameCode.toUpperCase());
        if (code != null) defaultCode = code;
    }

    public void resetToDefaultCountry() {
        setCountryForPhoneCode(Integer.parseInt(defaultCode));
    }

    public void setCountryForPhoneCode(int code) {
        selectedCode = Integer.toString(code);
        setText("+" + selectedCode);
    }

    public String getSelectedCountryCode() {
        return selectedCode;
    }

    /** A full number has 8 to 15 digits with the country code, as E.164 allows. */
    public boolean isValidFullNumber() {
        if (carrierNumber == null) return false;
        String digits = carrierNumber.getText().toString().replaceAll("\\D", "");
        int total = digits.length() + selectedCode.length();
        return digits.length() >= 8 && total <= 15;
    }
}
