/*
 * Lets the user swipe an incoming base message in ChatDialog to start a reply, without ever
 * removing the row. getMovementFlags allows the swipe only in base chats and only for messages not
 * sent by the user. onChildDraw clamps the drag, fires the reply once per gesture when the trigger
 * distance is reached, and raises the row above its siblings. The two booleans are shared with
 * TouchListener kind 0, which records when the finger lifts; convertToAbsoluteDirection then
 * reports no direction, and onSwiped has nothing to do.
 */
package app.ui2;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.Enums.TipoChat;
import br.com.midemex.R;
import br.com.midemex.model.MensagemChat;

import app.adapter.ChatAdapter;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;

import java.util.ArrayList;

public final class ChatSwipeCallback extends ItemTouchHelper.Callback {
    public final ChatDialog screen;
    /**
     * swipeTrigger is the translation at which the reply fires, and maxSwipe caps how far the row
     * follows the finger.
     */
    public final float swipeTrigger;
    public final float maxSwipe;
    /**
     * Set by TouchListener on up or cancel, and consumed once by convertToAbsoluteDirection.
     */
    public boolean touchReleased;
    /**
     * Limits the reply to one per gesture. It is cleared when the finger is released or when the
     * row is drawn back at 0.
     */
    public boolean actionTriggered;

    public ChatSwipeCallback(ChatDialog screen, float maxSwipe, float swipeTrigger) {
        this.screen = screen;
        this.maxSwipe = maxSwipe;
        this.swipeTrigger = swipeTrigger;
        this.touchReleased = false;
        this.actionTriggered = false;
    }

    // Maps relative swipe flags to absolute directions; a released touch cancels the swipe
    @Override
    public final int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Clearing the flag here means only the first direction query after release returns 0.
        if (this.touchReleased) {
            this.touchReleased = false;
            return 0;
        }

        int swipeRight = flags & 3158064;
        if (swipeRight == 0) {
            return flags;
        }

        int base = flags & ~swipeRight;
        if (layoutDirection == 0) {
            int dirFlags = swipeRight >> 2;
            return base | dirFlags;
        }

        int dirFlags = swipeRight >> 1;
        return base | (~3158064 & dirFlags) | ((dirFlags & 3158064) >> 2);
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (this.screen.chatType == TipoChat.BASE) {
            // A position of -1, or one past the end of messages, gets no movement at all.
            int pos = viewHolder.getBindingAdapterPosition();
            if (pos != -1) {
                ArrayList<MensagemChat> messages = this.screen.messages;
                if (pos < messages.size()) {
                    MensagemChat msg = messages.get(pos);
                    if (!msg.isEnviadaPeloUsuario() && "base".equalsIgnoreCase(msg.getRemetente())) {
                        // swipe to the right only
                        return 2056;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public final void onChildDraw(android.graphics.Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // In action state 1, installs the release-watching TouchListener on each draw, replacing
        // any earlier touch listener of the RecyclerView.
        if (actionState == 1) {
            recyclerView.setOnTouchListener(new TouchListener(0, this));
        }

        float maxZ = 0.0F;
        // Clamps dX into 0..maxSwipe. With maxSwipe 120, a dX of -30 draws at 0 and a dX of 200
        // draws at 120, so a drag to the left never moves the row.
        float swipeX = Math.min(Math.max(0.0F, dX), this.maxSwipe);
        // Fires only while the finger is down, once per gesture. A message already answered gets
        // haptic feedback 3 and a toast instead of a reply.
        if (isCurrentlyActive && swipeX >= this.swipeTrigger && !this.actionTriggered) {
            int pos = viewHolder.getBindingAdapterPosition();
            if (pos != -1) {
                ChatDialog chatScreen = this.screen;
                if (pos < chatScreen.messages.size()) {
                    this.actionTriggered = true;
                    MensagemChat msg = chatScreen.messages.get(pos);
                    boolean respondida = msg.isRespondida();
                    View itemView = viewHolder.itemView;
                    if (respondida) {
                        itemView.performHapticFeedback(3);
                        Toast.makeText(chatScreen.requireContext(), chatScreen.getString(R.string.mensagem_ja_respondida), Toast.LENGTH_SHORT).show();
                    } else {
                        itemView.performHapticFeedback(1);
                        chatScreen.respondToMessage(msg, ChatAdapter.formatSenderLabel(chatScreen.requireContext(), msg));
                    }
                }
            }
        } else if (swipeX == 0.0F) {
            this.actionTriggered = false;
        }

        View itemView = viewHolder.itemView;
        // The tag shows that this row was already raised during the drag, so the scan of siblings
        // runs only once; the tag also keeps the original elevation.
        if (isCurrentlyActive && itemView.getTag(R.id.swipePreviousElevation) == null) {
            Float originalZ = ViewCompat.getElevation(itemView);
            int childCount = recyclerView.getChildCount();

            for (int i = 0; i < childCount; ++i) {
                View child = recyclerView.getChildAt(i);
                if (child != itemView) {
                    float childZ = ViewCompat.getElevation(child);
                    if (childZ > maxZ) {
                        maxZ = childZ;
                    }
                }
            }

            // Goes one above the highest sibling: siblings at elevations 0 and 4 give this row 5.
            ViewCompat.setElevation(itemView, maxZ + 1.0F);
            itemView.setTag(R.id.swipePreviousElevation, originalZ);
        }

        itemView.setTranslationX(swipeX);
        itemView.setTranslationY(dY);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Rows cannot be dragged to a new position.
        return false;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
