package androidx.emoji2.text;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import app.calls.OpenCallsFragment;
import app.calls.QueueFragment;
import app.ui2.RideDetailFragment;
import br.com.midemex.DelayedTask;

/**
 * The app's own Runnable for the call screens (R8 placed it in this package). Kind 4: shows the
 * agenda count of OpenCallsFragment on its list button (value = count, target = the DelayedTask
 * kind 26 that counted it). Kind 5: scrolls QueueFragment's list to row value. The one-argument
 * form focuses field focusFieldId of RideDetailFragment's finalize dialog, opening the keyboard on it.
 */
public final class CallScreenRunnable implements Runnable {
    public final int kind;
    public final int value;
    public final Object target;
    public int focusFieldId;

    public CallScreenRunnable(int value, Object target, int kind) {
        this.kind = kind;
        this.value = value;
        this.target = target;
    }

    public CallScreenRunnable(RideDetailFragment fragment) {
        this.kind = 0;
        this.value = 0;
        this.target = fragment;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                DelayedTask task = (DelayedTask) target;
                OpenCallsFragment fragment = (OpenCallsFragment) task.target;
                Button button = (Button) task.value;
                if (fragment.getContext() != null && button != null) {
                    button.setText("Agenda (" + value + ")");
                }
                break;
            }
            case 5: {
                QueueFragment fragment = (QueueFragment) target;
                fragment.queueList.setSelection(value);
                fragment.queueList.smoothScrollToPosition(value);
                break;
            }
            default: {
                RideDetailFragment fragment = (RideDetailFragment) target;
                // Opens the keyboard on the finalize dialog field that just took the focus.
                View field = fragment.finalizeDialog == null ? null : fragment.finalizeDialog.findViewById(focusFieldId);
                if (field != null) {
                    InputMethodManager manager = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }
}
