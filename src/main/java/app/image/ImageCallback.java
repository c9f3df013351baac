package app.image;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

/**
 * Receives the value typed in a masked document field (digits and letters without the mask's
 * punctuation): the forms' photo callbacks keep it as the document number.
 */
public interface ImageCallback extends MaskedTextChangedListener.ValueListener {
    void onValueReady(String value);

    @Override
    default void onTextChanged(boolean maskFilled, String extractedValue, String formattedValue, String tailPlaceholder) {
        onValueReady(extractedValue);
    }
}
