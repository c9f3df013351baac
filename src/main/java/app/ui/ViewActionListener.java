package app.ui;

import android.view.View;

/**
 * Click listener of a button that only takes the touch: kind 1 is the ride screen's "no action"
 * button, which does nothing when pressed.
 */
public final class ViewActionListener implements View.OnClickListener {
    public final int kind;

    public ViewActionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
    }
}
