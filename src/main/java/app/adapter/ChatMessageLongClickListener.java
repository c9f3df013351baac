/*
 * Handles a long press on one chat message: an already answered message only gets a short toast,
 * otherwise the press gives haptic feedback and sends the message and its text to the adapter's
 * chat host to respond.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import br.com.midemex.R;
import br.com.midemex.model.MensagemChat;

import java.util.Objects;

public final class ChatMessageLongClickListener implements View.OnLongClickListener {
   public final ChatAdapter chatAdapter;
   public final Context context;
   public final MensagemChat message;
   public final String text;

   public ChatMessageLongClickListener(ChatAdapter chatAdapter, MensagemChat message, Context context, String text) {
      this.chatAdapter = chatAdapter;
      this.message = message;
      this.context = context;
      this.text = text;
   }

   public final boolean onLongClick(View view) {
      ChatAdapter adapter = this.chatAdapter;
      Objects.requireNonNull(adapter);
      MensagemChat message = this.message;
      if (message.isRespondida()) {
         Context context = this.context;
         Toast.makeText(context, context.getString(R.string.mensagem_ja_respondida), Toast.LENGTH_SHORT).show();
      } else {
         view.performHapticFeedback(0);
         adapter.listener.chatHost.respondToMessage(message, this.text);
      }

      // Returning true marks the long press as consumed in both branches.
      return true;
   }
}
