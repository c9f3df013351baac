/*
 * Keeps a percentage field within 0 to 100 and schedules the ride's expense recalculation.
 * beforeTextChanged records the previous text in anterior for the empty-field check.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class PercentTextWatcher implements TextWatcher {
    public String anterior;
    public EditText editText;
    public RideDetailFragment ride;


    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {

        anterior = charSequence.toString();
    }

    @Override
    public void afterTextChanged(final Editable s) {

    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        int int1;
        try {
            // Empty or non-numeric text parses to 0 and is therefore left in place.
            int1 = Integer.parseInt(charSequence.toString());
        }
        catch (Exception ex) {
            int1 = 0;
        }
        // The clamping setText re-enters this method with an in-range value. For example, "150" is
        // replaced by "100", and the second pass then goes on to the recalculation.
        if (int1 < 0) {
            this.editText.setText("0");
            return;
        }
        if (int1 > 100) {
            this.editText.setText("100");
            return;
        }
        if (this.ride.firstLoad) {
            // When the field goes from non-empty to empty, ride.refreshing is raised before the
            // recalculation is posted.
            if (!anterior.isEmpty() && charSequence.toString().isEmpty()) {
                this.ride.refreshing = true;
            }
            this.ride.handler.post(this.ride.expensesTask);
        }
    }
}
