/*
 * Binds a list of MensagemChat objects to item_chat rows held by DetailViewHolder. Each bind sets
 * the text, a sender label from formatSenderLabel, an optional quoted reply, and the alignment and
 * bubble background by direction. Long-click and reply handlers are attached only to messages from
 * the base, and only when a FilialResolver was given. lastAnimatedPosition is shared across binds
 * so each position slides in once. onViewRecycled cancels any running animation before a row is
 * reused.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import app.ui2.FilialResolver;

import br.com.midemex.R;
import br.com.midemex.model.MensagemChat;

import java.util.ArrayList;

public final class ChatAdapter extends RecyclerView.Adapter {
    /**
     * Read directly by getItemCount and onBindViewHolder; the adapter keeps the caller's list
     * rather than a copy.
     */
    public final ArrayList chats;
    /**
     * Starts at -1 so that position 0 animates; it only grows, so scrolling back up never replays
     * an animation.
     */
    public int lastAnimatedPosition = -1;
    /**
     * When null, no message gets the long-click or reply handlers.
     */
    public final FilialResolver listener;

    public ChatAdapter(ArrayList chats, FilialResolver listener) {
        this.chats = chats;
        this.listener = listener;
    }

    // Capitalizes the sender and maps the known senders to localized labels
    public static String formatSenderLabel(Context context, MensagemChat message) {
        String sender;
        if (message.getRemetente() != null && !message.getRemetente().isEmpty()) {
            // Only the first character is upper-cased: "eu" becomes "Eu" and then matches the eu
            // label, while "driver" is returned as "Driver".
            sender = message.getRemetente().substring(0, 1).toUpperCase() + message.getRemetente().substring(1);
        } else {
            // A null or empty sender is treated as the base and gets the base_chat label.
            sender = "Base";
        }
        if (sender.equalsIgnoreCase("base")) {
            return context.getString(R.string.base_chat);
        }
        if (sender.equalsIgnoreCase("eu")) {
            return context.getString(R.string.eu);
        }
        if (sender.equalsIgnoreCase("passageiro")) {
            return context.getString(R.string.passageiro);
        }
        return sender;
    }

    @Override // T0.H_2
    public int getItemCount() {
        return this.chats.size();
    }

    @Override // T0.H_2
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailViewHolder view = (DetailViewHolder) holder;
        MensagemChat chat = (MensagemChat) this.chats.get(position);
        Context context = view.itemView.getContext();
        view.nameView.setText(chat.getMensagem());
        view.labelView.setText(chat.getData());
        String sender = formatSenderLabel(context, chat);
        view.valueView.setText(sender);
        // The quoted block is hidden for a null or empty answered message; when shown, its header
        // is always the base label.
        if (chat.getMensagemRespondida() == null || chat.getMensagemRespondida().isEmpty()) {
            view.extrasLayout.setVisibility(View.GONE);
        } else {
            view.extrasLayout.setVisibility(View.VISIBLE);
            view.firstView.setText(context.getString(R.string.base_chat));
            view.secondView.setText(chat.getMensagemRespondida());
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.detailsLayout.getLayoutParams();
        if (chat.isEnviadaPeloUsuario()) {
            layoutParams.gravity = Gravity.END;
            // Position 0 uses the _first variant of each bubble background.
            view.detailsLayout.setBackgroundResource(position > 0 ? R.drawable.bg_chat_sent : R.drawable.bg_chat_sent_first);
            view.detailsLayout.setOnLongClickListener(null);
            view.detailsLayout.setLongClickable(false);
        } else {
            layoutParams.gravity = Gravity.START;
            view.detailsLayout.setBackgroundResource(position > 0 ? R.drawable.bg_chat_received : R.drawable.bg_chat_received_first);
            // The check uses the raw sender, so a null sender shows the base label but gets no
            // long-click handler.
            if (this.listener == null || !"base".equalsIgnoreCase(chat.getRemetente())) {
                view.detailsLayout.setOnLongClickListener(null);
                view.detailsLayout.setLongClickable(false);
            } else {
                view.detailsLayout.setOnLongClickListener(new ChatMessageLongClickListener(this, chat, context, sender));
            }
        }
        // Only unanswered messages from the base offer the reply action
        if (this.listener == null || !"base".equalsIgnoreCase(chat.getRemetente()) || chat.isRespondida()) {
            view.firstDivider.setVisibility(View.GONE);
            view.secondDivider.setOnClickListener(null);
        } else {
            view.firstDivider.setVisibility(View.VISIBLE);
            view.secondDivider.setOnClickListener(new ChatActionClickListener(this, chat, sender));
        }
        // Gravity changes take effect only once the params are set back on the layout.
        view.detailsLayout.setLayoutParams(layoutParams);
        // Slide in each message the first time its position is shown
        if (position > this.lastAnimatedPosition) {
            this.lastAnimatedPosition = position;
            // The offset is 120 dp converted to pixels. With density 2.0 it is 240 px, so sent
            // messages start 240 px to the right and received ones 240 px to the left.
            view.detailsLayout.setTranslationX(context.getResources().getDisplayMetrics().density * (chat.isEnviadaPeloUsuario() ? 120.0f : -120.0f));
            view.detailsLayout.setAlpha(0.0f);
            view.detailsLayout.animate().translationX(0.0f).alpha(1.0f).setDuration(220L).setInterpolator(new DecelerateInterpolator()).start();
            return;
        }
        // Rows that are not animated are reset, since a recycled view may still carry a partial
        // translation or alpha.
        view.detailsLayout.setTranslationX(0.0f);
        view.detailsLayout.setAlpha(1.0f);
    }

    @Override // T0.H_2
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false));
    }

    @Override // T0.H_2
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        DetailViewHolder view = (DetailViewHolder) holder;
        // Cancelling stops an unfinished slide-in from running on a view that is about to show
        // another message.
        view.detailsLayout.animate().cancel();
    }
}
