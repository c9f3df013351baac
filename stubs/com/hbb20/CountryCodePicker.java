// Stand-in for hbb20's CountryCodePicker (library not served): a text view showing "+code" for a few countries, with the phone check the callers use.
package com.hbb20;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import V4.a_2;

public class CountryCodePicker extends TextView {
    public static int t1 = 0;
    private static final String[][] PAISES = {{"BR", "55"}, {"PT", "351"}, {"AR", "54"}, {"PY", "595"}, {"UY", "598"},
            {"CL", "56"}, {"BO", "591"}, {"PE", "51"}, {"CO", "57"}, {"MX", "52"}, {"US", "1"}, {"ES", "34"}};
    /** Whether the country follows the number typed (W0) and by name code (C0). */
    public boolean W0 = false;
    public boolean C0 = false;
    private String nameCodePadrao = "BR";
    private String codigo = "55";
    private EditText numero;
    public CountryCodePicker i0 = this;
    public boolean z0;
    public String i = "CCP_PREF_FILE";
    public Context S;
    public String H0 = "ccp_last_selection";
    public boolean o0 = true;
    public boolean s0 = true;
    public a_2 f0;
    public Object dialogEventsListener;

    public CountryCodePicker(Context context) {
        super(context);
        this.S = context;
        setText("+" + codigo);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.S = context;
        setText("+" + codigo);
    }

    public void setEditText_registeredCarrierNumber(EditText editText) {
        this.numero = editText;
    }

    public void setDefaultCountryUsingNameCode(String nameCode) {
        this.nameCodePadrao = nameCode;
    }

    /** Selects the default country again. */
    public void resetToDefaultCountry() {
        for (String[] pais : PAISES) {
            if (pais[0].equalsIgnoreCase(nameCodePadrao)) {
                setCountryForPhoneCode(Integer.parseInt(pais[1]));
            }
        }
    }

    public void setCountryForPhoneCode(int code) {
        this.codigo = Integer.toString(code);
        setText("+" + codigo);
    }

    public String getSelectedCountryNameCode() {
        for (String[] pais : PAISES) {
            if (pais[1].equals(codigo)) {
                return pais[0];
            }
        }
        return nameCodePadrao;
    }

    /** Selects the country of the name code, or the default one for null. */
    public void f(String nameCode) {
        String procurado = nameCode == null ? nameCodePadrao : nameCode;
        for (String[] pais : PAISES) {
            if (pais[0].equalsIgnoreCase(procurado)) {
                setCountryForPhoneCode(Integer.parseInt(pais[1]));
            }
        }
    }

    /** Selects the country with that name code (BR, PT...); an unknown code keeps the current one. */
    public void setCountryForNameCode(String nameCode) {
        for (String[] pais : PAISES) {
            if (pais[0].equalsIgnoreCase(nameCode)) {
                a_2 country = new a_2();
                country.f = pais[0];
                this.f0 = country;
                setCountryForPhoneCode(Integer.parseInt(pais[1]));
            }
        }
    }

    public void setSelectedCountry(a_2 country) {
        if (country != null) {
            setCountryForNameCode(country.f);
        }
    }

    public String getSelectedCountryCode() {
        return codigo;
    }

    /** Whether the registered number is a full number: national digits, 8 to 15 with the code (E.164). */
    public boolean isValidFullNumber() {
        if (numero == null) {
            return false;
        }
        String digitos = numero.getText().toString().replaceAll("[^0-9]", "");
        int total = digitos.length() + codigo.length();
        return digitos.length() >= 8 && total <= 15;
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
}
