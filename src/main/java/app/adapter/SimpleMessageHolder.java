/*
 * Holds the date, message and sender views of a message row plus an action handler, all assigned
 * after construction. A click only asserts that the handler is set, throwing NullPointerException
 * when it is null.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.TextView;

import app.actions.ActivityAction;

import java.util.Objects;

public final class SimpleMessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView dateText;
    public TextView messageText;
    public ActivityAction actionHandler;
    public TextView senderText;

    public SimpleMessageHolder(View item) {
        super(item);
    }

    @Override
    public void onClick(View v) {
        Objects.requireNonNull(this.actionHandler);
    }
}
