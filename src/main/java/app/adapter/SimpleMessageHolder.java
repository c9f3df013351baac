package app.adapter;

import T0.g0_2;

import android.view.View;
import android.widget.TextView;

import app.action.ActivityAction;

/**
 * Holder for a simple message row with sender, text and date views.
 */
public final class SimpleMessageHolder extends g0_2 implements View.OnClickListener {
    public TextView dateText;
    public TextView messageText;
    public ActivityAction actionHandler;
    public TextView senderText;

    public SimpleMessageHolder(View item) {
        super(item);
    }

    @Override
    public void onClick(View v) {
        c();
        this.actionHandler.getClass();
    }
}
