package app.watchers;

import android.text.Editable;
import android.text.TextWatcher;

import app.ui2.DiscountDialog;

/**
 * Watches a numeric field ("N") of the expense dialog: every change works the dialog's total out
 * again.
 */
public final class ValueTextWatcher implements TextWatcher {
    public DiscountDialog dialog;

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        this.dialog.recalculateTotal();
    }
}
