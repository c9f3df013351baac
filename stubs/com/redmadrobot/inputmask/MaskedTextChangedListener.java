// Stand-in for the input-mask library's MaskedTextChangedListener (com.redmadrobot:input-mask-android, not served here).
package com.redmadrobot.inputmask;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Formats an EditText by a mask such as "[000].[000].[000]-[00]": inside brackets 0 is a digit,
 * A a letter, _ a letter or digit (9, a and - the optional forms); outside them, literal text.
 */
public class MaskedTextChangedListener implements TextWatcher, View.OnFocusChangeListener {

    public interface ValueListener {
        void onTextChanged(boolean maskFilled, String extractedValue, String formattedValue, String tailPlaceholder);
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public MaskedTextChangedListener installOn(EditText field, String format, ValueListener listener) {
            MaskedTextChangedListener l = new MaskedTextChangedListener(format, field, listener);
            field.addTextChangedListener(l);
            field.setOnFocusChangeListener(l);
            return l;
        }
    }

    private final String format;
    private final EditText field;
    private final ValueListener listener;
    private boolean formatando;

    public MaskedTextChangedListener(String format, EditText field, ValueListener listener) {
        this.format = format;
        this.field = field;
        this.listener = listener;
    }

    public String placeholder() {
        StringBuilder sb = new StringBuilder();
        boolean dentro = false;
        for (char c : format.toCharArray()) {
            if (c == '[' || c == ']') dentro = c == '[';
            else if (!dentro) sb.append(c);
            else sb.append(c == '0' || c == '9' ? '0' : c == 'A' || c == 'a' ? 'a' : '-');
        }
        return sb.toString();
    }

    private static boolean aceita(char slot, char c) {
        if (slot == '0' || slot == '9') return Character.isDigit(c);
        if (slot == 'A' || slot == 'a') return Character.isLetter(c);
        return Character.isLetterOrDigit(c);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatando) return;
        String entrada = s.toString();
        StringBuilder formatado = new StringBuilder(), extraido = new StringBuilder(), literal = new StringBuilder();
        int i = 0;
        boolean dentro = false, completo = true;
        for (char m : format.toCharArray()) {
            if (m == '[' || m == ']') { dentro = m == '['; continue; }
            if (!dentro) { literal.append(m); continue; }
            while (i < entrada.length() && !aceita(m, entrada.charAt(i))) i++;
            if (i >= entrada.length()) { completo &= m == '9' || m == 'a' || m == '-'; continue; }
            formatado.append(literal).append(entrada.charAt(i));
            literal.setLength(0);
            extraido.append(entrada.charAt(i++));
        }
        String texto = formatado.toString();
        if (!texto.equals(entrada)) {
            formatando = true;
            s.replace(0, s.length(), texto);
            formatando = false;
        }
        // The tail placeholder is always an empty string in this stub, unlike the library, which
        // passes the unfilled rest of the mask's placeholder.
        if (listener != null) listener.onTextChanged(completo, extraido.toString(), texto, "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * A focus change does nothing in this stub; the library, with autocomplete on, formats and
     * completes the text when the field gains focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }
}
