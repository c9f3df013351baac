/*
 * Text watcher whose reaction is chosen by mode at construction. ride and editText must be
 * assigned before any text changes. Mode 1 turns the digits into a value with a comma before the
 * last digit. Mode 0 keeps a sibling field and this one from both holding values, then schedules
 * the expense recalculation and applies the money mask. Any other mode only recalculates and
 * masks. Around each programmatic setText, ride.firstLoad is cleared and then restored, so
 * handlers that check it ignore the change that setText re-triggers.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.midemex.AppHelpers;

public final class MaskTextWatcher implements TextWatcher {
    public RideDetailFragment ride;
    public EditText editText;
    public final int mode;

    /**
     * mode selects the branch taken in onTextChanged.
     */
    public MaskTextWatcher(final int mode) {
        this.mode = mode;
    }

    @Override
    public void afterTextChanged(final Editable s) {

    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
        if (this.mode == 0) {
            charSequence.toString();
        }
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        // Mode 1 does not check firstLoad. Its recursion ends only through the comma-position test
        // below.
        if (this.mode == 1) {
            if ((charSequence.toString()).length() > 1) {
                String string = charSequence.toString();
                final int index = string.indexOf(",");
                // Dots and commas are stripped so the comma can be placed again from the raw
                // digits. For example, "12,345" becomes "12345", then "1234,5".
                string = string.replace(".", "").replace(",", "");
                final int length = string.length();
                if (length > 1) {
                    final StringBuilder populatorString = new StringBuilder();
                    final StringBuilder append2 = populatorString.append(string.substring(0, length - 1)).append(",");
                    final String s = string;
                    final int n = length - 1;
                    append2.append(s.substring(n));
                    string = populatorString.toString();
                }
                // Leave the text alone when the comma is already before the last digit
                if (index == charSequence.toString().length() - 2 && index != -1) {
                    string = "";
                }
                if (!string.isEmpty()) {
                    this.ride.firstLoad = false;
                    this.editText.setText(string);
                    // Moving the cursor to the end keeps typing appending digits after setText
                    // resets the selection.
                    this.editText.setSelection(this.editText.getText().length());
                    this.ride.firstLoad = true;
                }
            }

        } else if (this.mode == 0) {

            // firstLoad false means this change came from code, so both the recalculation and the
            // mask are skipped.
            if (this.ride.firstLoad) {
                // The sibling field is looked up inside ride.expensesLayout by its view id.
                final EditText editText2 = this.ride.expensesLayout.findViewById(8);


                if (editText2 != null) {
                    EditText editText = this.editText;
                    // When both fields hold text, the input just typed here is discarded. The
                    // method then returns without a recalculation. Otherwise the sibling is
                    // emptied, so at most one of the pair keeps a value.
                    if (!AppHelpers.isEditTextEmpty(editText2) && !AppHelpers.isEditTextEmpty(editText)) {
                        this.ride.firstLoad = false;
                        editText.setText("");
                        this.ride.firstLoad = true;
                        return;
                    }
                    this.ride.firstLoad = false;
                    editText2.setText("");
                    this.ride.firstLoad = true;
                }
                // Posting to ride.handler runs expensesTask after this callback returns, not
                // inside it.
                this.ride.handler.post(this.ride.expensesTask);
                // Texts of up to two characters are left unformatted. An empty result from
                // formatMoneyMask also leaves the text as typed.
                if (charSequence.toString().length() > 2) {
                    final String formatMoneyInput = RideDetailFragment.formatMoneyMask(charSequence.toString());
                    if (!formatMoneyInput.isEmpty()) {
                        this.ride.firstLoad = false;
                        this.editText.setText(formatMoneyInput);
                        this.editText.setSelection(this.editText.getText().length());
                        this.ride.firstLoad = true;
                    }
                }
            }
        } else {
            // Same recalculate-then-mask path as mode 0, but without the sibling check.
            if (this.ride.firstLoad) {
                this.ride.handler.post(this.ride.expensesTask);
                if (charSequence.toString().length() > 2) {
                    final String formatMoneyInput2 = RideDetailFragment.formatMoneyMask(charSequence.toString());
                    if (!formatMoneyInput2.isEmpty()) {
                        this.ride.firstLoad = false;
                        this.editText.setText(formatMoneyInput2);
                        this.editText.setSelection(this.editText.getText().length());
                        this.ride.firstLoad = true;
                    }
                }
            }
        }
    }
}
