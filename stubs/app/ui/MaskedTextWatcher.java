// Stand-in for redmadrobot input-mask's MaskedTextChangedListener (unserved library): lays the typed characters into a
// mask such as "[000].[000].[000]-[00]" (0 digit, A letter, _ any) and hands every change on to the listener.
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Strips the text to letters and digits, lays it into the mask's bracketed slots and writes it
 * back once, with the editing flag letting setText's nested callback pass; every callback still
 * reaches the listener.
 */
public class MaskedTextWatcher implements TextWatcher, View.OnFocusChangeListener {
    private final String format;
    private final EditText field;
    private final TextWatcher listener;
    private boolean editing;

    public MaskedTextWatcher(String format, EditText field, TextWatcher listener) {
        this.format = format == null ? "" : format;
        this.field = field;
        this.listener = listener;
    }

    /** The mask with its slots shown as they are typed: "[000].[00]" gives "000.00". */
    public String getHint() {
        return this.format.replace("[", "").replace("]", "");
    }

    /**
     * With "[000]-[00]", "12a34" gives "123-4": the letter is skipped and the loop stops when the
     * input runs out.
     */
    private String apply(String typed) {
        if (this.format.isEmpty()) {
            return typed;
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        boolean slot = false;
        for (char m : this.format.toCharArray()) {
            if (m == '[' || m == ']') {
                slot = m == '[';
                continue;
            }
            if (!slot) {
                if (i < typed.length()) {
                    out.append(m);
                }
                continue;
            }
            while (i < typed.length() && !fits(m, typed.charAt(i))) {
                i++;
            }
            if (i >= typed.length()) {
                break;
            }
            out.append(typed.charAt(i++));
        }
        return out.toString();
    }

    private static boolean fits(char slot, char c) {
        return slot == '0' ? Character.isDigit(c) : slot == 'A' ? Character.isLetter(c) : Character.isLetterOrDigit(c);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.listener.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.listener.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.editing) {
            return;
        }
        String masked = apply(s.toString().replaceAll("[^\\p{L}\\p{N}]", ""));
        if (!masked.equals(s.toString())) {
            this.editing = true;
            this.field.setText(masked);
            this.field.setSelection(masked.length());
            this.editing = false;
        }
        this.listener.afterTextChanged(this.field.getText());
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
    }
}
