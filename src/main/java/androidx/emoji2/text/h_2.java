package androidx.emoji2.text;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.ui2.RideDetailFragment;

/**
 * Posted runnable of the ride screen: puts the focus and the keyboard on the field whose id is
 * {@link #i}, in the expenses dialog.
 */
public final class h_2 implements Runnable {
    public int i;
    public final RideDetailFragment fragment;

    public h_2(RideDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        View field = this.fragment.expensesLayout.findViewById(this.i);
        if (field != null) {
            field.requestFocus();
            InputMethodManager manager = (InputMethodManager) this.fragment.hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
