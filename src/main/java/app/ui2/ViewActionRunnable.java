/*
 * Runs one of several ChatDialog UI actions picked by mode, reaching straight into the dialog's
 * views, adapter and lists. The actions hide the reply bar, restore the scroll-down button's
 * scale, scroll the message list, or focus the input and raise the keyboard.
 */
package app.ui2;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

public final class ViewActionRunnable implements Runnable {
    public final int mode;
    public final ChatDialog owner;

    public ViewActionRunnable(ChatDialog chatDialog, int mode) {
        this.mode = mode;
        this.owner = chatDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // Hiding the bar first and then resetting translation and alpha leaves it at rest,
                // so a later show starts from its normal position and opacity.
                this.owner.replyBar.setVisibility(View.GONE);
                this.owner.replyBar.setTranslationY(0.0f);
                this.owner.replyBar.setAlpha(1.0f);
                return;
            case 1:
                // Animates the button back to full size over 70 ms.
                this.owner.scrollDownButton.animate().scaleX(1.0f).scaleY(1.0f).setDuration(70L).start();
                return;
            case 2:
                // Skipped when chats is empty, since the last index would be -1. With 5 chats it
                // jumps to position 4 without animation.
                if (this.owner.messageAdapter.chats.size() > 0) {
                    this.owner.messageList.scrollToPosition(this.owner.messageAdapter.chats.size() - 1);
                    return;
                }
                return;
            case 3:
                // Runs only while the dialog is attached and has a context, because requireContext
                // throws otherwise. The keyboard is shown only if the input method service is
                // found.
                if (this.owner.isAdded() && this.owner.getContext() != null) {
                    this.owner.messageInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) this.owner.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(this.owner.messageInput, 1);
                        return;
                    }
                    return;
                }
                return;
            case 4:
                RecyclerView recyclerView = this.owner.messageList;
                // Reads owner.messages rather than the adapter's chats, so an empty messages list
                // yields -1 here.
                int lastPosition = this.owner.messages.size() - 1;
                // Smooth scroll to the last message unless layout is suppressed
                recyclerView.smoothScrollToPosition(lastPosition);
                return;
            default:
                // Uses the adapter's count rather than messageAdapter.chats, and skips when there
                // is no adapter or it is empty.
                if (this.owner.messageList.getAdapter() != null && this.owner.messageList.getAdapter().getItemCount() > 0) {
                    // With 5 items this jumps straight to position 4, whereas mode 4 animates the
                    // scroll.
                    this.owner.messageList.scrollToPosition(this.owner.messageList.getAdapter().getItemCount() - 1);
                    return;
                }
                return;
        }
    }
}
