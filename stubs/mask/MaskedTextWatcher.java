// Stand-in for redmadrobot input-mask's MaskedTextChangedListener (library not served here): formats the field by the mask, hands on the extracted value.
package mask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.image.ImageCallback;

/**
 * Mask syntax: characters inside [] are slots (0/9 digit, A/a letter, _/- letter or digit),
 * characters outside are literals written between the slots.
 */
public class MaskedTextWatcher implements TextWatcher, View.OnFocusChangeListener {
    private final String mask;
    private final EditText field;
    private final ImageCallback listener;
    private boolean editing;

    public MaskedTextWatcher(String mask, EditText field, ImageCallback listener) {
        this.mask = mask;
        this.field = field;
        this.listener = listener;
    }

    public CharSequence getHint() {
        StringBuilder sb = new StringBuilder();
        boolean slot = false;
        for (char m : mask.toCharArray()) {
            if (m == '[' || m == ']') { slot = m == '['; continue; }
            sb.append(!slot ? m : (m == '0' || m == '9') ? '0' : (m == 'A' || m == 'a') ? 'a' : '_');
        }
        return sb.toString();
    }

    private static boolean aceita(char m, char c) {
        if (m == '0' || m == '9') return Character.isDigit(c);
        if (m == 'A' || m == 'a') return Character.isLetter(c);
        return Character.isLetterOrDigit(c);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) return;
        String in = s.toString();
        StringBuilder formatted = new StringBuilder(), extracted = new StringBuilder();
        int i = 0;
        boolean slot = false;
        for (char m : mask.toCharArray()) {
            if (m == '[' || m == ']') { slot = m == '['; continue; }
            if (i >= in.length()) break;
            if (!slot) {
                formatted.append(m);
                if (in.charAt(i) == m) i++;
                continue;
            }
            while (i < in.length() && !aceita(m, in.charAt(i))) i++;
            if (i >= in.length()) break;
            formatted.append(in.charAt(i));
            extracted.append(in.charAt(i++));
        }
        if (!formatted.toString().equals(in)) {
            editing = true;
            s.replace(0, s.length(), formatted);
            editing = false;
        }
        listener.onValueReady(extracted.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) field.setSelection(field.getText().length());
    }
}
