/*
 * Selection callbacks for the spinners of the invoice's product dialog. Action 6 of
 * ActionClickListener3 creates them with kind 0 for the product spinner and kind 1 for the
 * quantity spinner. Choosing the placeholder at position 0 of the product spinner and any quantity
 * change leave all state untouched, and clearing a selection does nothing for either kind.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final InvoiceDialog dialog;
    /**
     * Only 0 is a separate case; any other value takes the quantity branch.
     */
    public final int kind;

    public SpinnerSelectionListener(InvoiceDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    private final void onNothingSelectedProduct(AdapterView spinner) {}

    private final void onNothingSelectedQuantity(AdapterView spinner) {}

    @Override
    public final void onItemSelected(AdapterView spinner, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                if (position > 0) {
                    throw null;
                }
                return;
            }
            default: {
                spinner.getSelectedItem().toString();
                return;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        switch (this.kind) {
            case 0: {
                return;
            }
            default: {
                return;
            }
        }
    }
}
