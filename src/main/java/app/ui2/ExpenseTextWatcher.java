package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches a field of the expense dialog. Mode 1 (money, "M"): the typed amount gets its thousands
 * and decimal separators first; mode 0 ("K"): the text is kept as typed. Either way the dialog's
 * total is worked out again.
 */
public final class ExpenseTextWatcher implements TextWatcher {
    public final int mode;
    public EditText editText;
    public DiscountDialog dialog;

    public ExpenseTextWatcher(int mode) {
        this.mode = mode;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (this.mode == 1 && s.length() > 2) {
            String formatted = RideDetailFragment.formatMoneyMask(s.toString());
            // setText calls this watcher again, which then recalculates with the formatted text.
            if (!formatted.isEmpty() && !formatted.equals(s.toString())) {
                this.editText.setText(formatted);
                this.editText.setSelection(formatted.length());
                return;
            }
        }
        this.dialog.recalculateTotal();
    }
}
