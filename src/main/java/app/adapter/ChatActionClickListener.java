/*
 * Handles a tap in one of two ways, picked by the mode that each constructor fixes: 0 from the
 * ChatAdapter constructor and 1 from the QueueFragment one. Mode 0 gives haptic feedback and hands
 * the message and text to the adapter's chat host to respond. Mode 1 joins text and payload with a
 * comma into an XML command, parks it in TimedValueCache under a fresh key, broadcasts only that
 * key locally, and then closes the fragment's dialog. The owner and payload fields are typed
 * Object and are cast back per mode, so what each constructor stores must match its mode.
 */
package app.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.calls.QueueFragment;

import br.com.midemex.R;
import br.com.midemex.model.MensagemChat;
import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;

import java.util.Objects;
import java.util.UUID;

public final class ChatActionClickListener implements View.OnClickListener {
   public final int mode;
   public final Object owner;
   public final Object payload;
   public final String text;

   public ChatActionClickListener(ChatAdapter chatAdapter, MensagemChat message, String text) {
      this.mode = 0;
      this.owner = chatAdapter;
      this.payload = message;
      this.text = text;
   }

   public final void onClick(View view) {
      switch (this.mode) {
         case 0:
            ChatAdapter chatAdapter = (ChatAdapter)this.owner;
            Objects.requireNonNull(chatAdapter);
            view.performHapticFeedback(1);
            MensagemChat message = (MensagemChat)this.payload;
            chatAdapter.listener.chatHost.respondToMessage(message, this.text);
            break;
         default:
            QueueFragment fragment = (QueueFragment)this.owner;
            Objects.requireNonNull(fragment);
            String first = this.text;
            // Both strings need more than two characters; if either is shorter, control never
            // reaches the break and falls through to the toast.
            if (first.length() > 2) {
               String second = (String)this.payload;
               if (second.length() > 2) {
                  // The intent carries only this random key, with action "xml", and not the XML
                  // itself.
                  String dataId = UUID.randomUUID().toString();
                  TimedValueCache.INSTANCE.store(new TimedValue(dataId, "<msg><st>69</st><c>navegarGPS</c><c>" + first + "," + second + "</c><c>na</c></msg>"));
                  Intent intent = new Intent("br.com.midemex.CALL_ACTION");
                  intent.putExtra("dataId", dataId);
                  intent.putExtra("action", "xml");
                  androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.context).sendBroadcast(intent);
                  fragment.infoDialog.dismiss();
                  fragment.cleanup();
                  break;
               }
            }

            Toast.makeText(fragment.context, fragment.getResources().getString(R.string.coordenadas_nao_disponiveis), Toast.LENGTH_LONG).show();
      }

   }

   public ChatActionClickListener(QueueFragment fragment, String text, String payload) {
      this.mode = 1;
      this.owner = fragment;
      this.text = text;
      this.payload = payload;
   }
}
