/*
 * Dialog button handler that removes the product row at the stored position from
 * InvoiceDialog.productItems and refreshes its adapter. The position is fixed at construction, so
 * it must still index the list when the button is pressed.
 */
package app.ui2;

import android.content.DialogInterface;

public final class RemoveItemClickListener implements DialogInterface.OnClickListener {
    public final InvoiceDialog owner;
    public final int position;

    public RemoveItemClickListener(InvoiceDialog owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        InvoiceDialog invoice = this.owner;
        invoice.productItems.remove(this.position);
        invoice.productAdapter.notifyDataSetChanged();
    }
}
