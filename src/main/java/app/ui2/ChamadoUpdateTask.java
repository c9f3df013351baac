/*
 * Runnable that either redraws the owner dialog's action button or sends a status message, chosen
 * by the mode fixed at construction. Mode 0 shows pollCount with the current label and a stop or
 * start background. Mode 1 shows pendingRefresh with the "atualizando" string on the wait
 * background. Any other mode builds one message, sends it to every filial from the session, then
 * starts the clock timer and disables the button. All three branches read the dialog's fields
 * directly and change them in place.
 */
package app.ui2;

import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import strings.StringUtils2;

import br.com.midemex.R;

public final class ChamadoUpdateTask implements Runnable {
   public final int mode;
   public final ChamadoEmAbertoDialog owner;

   public ChamadoUpdateTask(ChamadoEmAbertoDialog owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void run() {
      switch(this.mode) {
      case 0:
         {
            ChamadoEmAbertoDialog owner = this.owner;
            // Only the exact label "Parar" gets the stop background; any other label gets the
            // start one.
            if (owner.buttonLabel.equals("Parar")) {
               owner.actionButton.setBackgroundResource(R.drawable.bg_button_stop);
            } else {
               owner.actionButton.setBackgroundResource(R.drawable.bg_button_start);
            }

            owner.actionButton.setText(owner.pollCount + " - " + owner.buttonLabel);
            return;
         }
      case 1:
         {
            ChamadoEmAbertoDialog owner = this.owner;
            owner.actionButton.setBackgroundResource(R.drawable.bg_button_wait);
            owner.actionButton.setText(owner.pendingRefresh + " - " + owner.getContext().getResources().getString(R.string.atualizando));
            return;
         }
      default:
         {
            ChamadoEmAbertoDialog owner = this.owner;
            // The <st> value is 155 when callType is "PROG" and 30 otherwise. The @ref@, @cp@ and
            // the other @...@ markers are sent unchanged by this method.
            String message = StringUtils2.concat("<msg><ref>@ref@</ref><st>", owner.callType.equals("PROG") ? "155" : "30",
                  "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>@lat@</c><c>@lng@</c></msg>");

            try {
               // With no bound connection, or once the dialog is hidden, nothing is sent and the
               // timer, flag and button stay as they were.
               if (owner.connectionCall != null && owner.self.isShowing()) {
                  List list = owner.sessionUtil.getFiliais();
                  for (int index = 0; index < list.size(); index++) {
                     String filial = (String)list.get(index);
                     owner.connectionCall.sendMessageServerFilial(filial, message);
                  }

                  // Reached only after every filial was sent the message. callsLoaded is reset,
                  // and the button is disabled while showing "Aguarde...".
                  owner.startClockTimer();
                  owner.callsLoaded = false;
                  owner.actionButton.setText("Aguarde...");
                  owner.actionButton.setEnabled(false);
               }
            } catch (RemoteException e) {
               Log.e("ChamadoEmAberto", "622: " + e.getMessage());
            }

            return;
         }
      }
   }
}
