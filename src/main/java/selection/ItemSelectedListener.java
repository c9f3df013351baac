package selection;

import android.view.View;
import android.widget.AdapterView;

import app.ui2.RideDetailFragment;

/**
 * Selection on a ride screen spinner. Kind 2: the cancel-reason list, whose entries read
 * "code - description"; the chosen entry is kept on the screen for the reason message.
 */
public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final RideDetailFragment fragment;

    public ItemSelectedListener(int kind, RideDetailFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (this.kind == 2) {
            this.fragment.extraText = String.valueOf(parent.getItemAtPosition(position));
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
