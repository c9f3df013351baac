/*
 * Reacts to a choice in an options list. The picked position selects a label and a value from two
 * parallel arrays. acao then decides whether the choice goes straight to sendStatusMessage or is
 * first confirmed in a custom dialog stored in the activity's confirmDialog2 field. In that dialog
 * the confirm button passes this listener, label and value on to MultiActionClickListener2, and
 * the cancel button goes to ActionClickListener.
 */
package br.com.midemex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import br.com.midemex.util.XmlUtils;
import app.ui.overlay.ActionClickListener;

public final class OpcoesDialogClickListener implements DialogInterface.OnClickListener {
   public final MideMex digital;
   public final String[] labels;
   public final String[] values;
   public final String acao;
   public final String st;
   public final String texto;

   public OpcoesDialogClickListener(MideMex digital, String[] labels, String[] values, String acao, String st, String texto) {
      this.digital = digital;
      this.labels = labels;
      this.values = values;
      this.acao = acao;
      this.st = st;
      this.texto = texto;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The same index reads both arrays, so labels[i] and values[i] must describe the same
      // option.
      String label = this.labels[which];
      String value = this.values[which];
      // Only the exact string "1" asks for confirmation; any other acao, such as "01" or " 1",
      // sends at once.
      boolean needsConfirmation = this.acao.equals("1");
      MideMex digital = this.digital;
      if (needsConfirmation) {
         digital.confirmDialog2 = new Dialog(digital.activityRef);
         digital.confirmDialog2.setContentView(R.layout.dialog_opcoes_dialog_click);
         digital.confirmDialog2.setTitle(digital.getResources().getString(R.string.midemex_dialogo));
         digital.confirmDialog2.show();
         ((TextView)digital.confirmDialog2.findViewById(R.id.confirmMessageText)).setText(XmlUtils.fromHtml(digital.getResources().getString(R.string.confirma_opcao) + "<br><b>" + value + "</b>"));
         Button confirmButton = (Button)digital.confirmDialog2.findViewById(R.id.confirmOkButton);
         Button cancelButton = (Button)digital.confirmDialog2.findViewById(R.id.button2);
         confirmButton.setOnClickListener(new MultiActionClickListener2(this, label, value, 2));
         cancelButton.setOnClickListener(new ActionClickListener(6, this));
      } else {
         // Without confirmation, st, texto, label and value go straight to sendStatusMessage.
         digital.sendStatusMessage(this.st, this.texto, label, value);
      }

   }
}
