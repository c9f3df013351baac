/*
 * Dialog cancel listener whose behavior is picked by kind: on cancel, kind 0 reads
 * MideMex.defaultMode and kind 1 reads UsuarioCnhActivity.defaultMode into a local, and any other
 * kind does nothing.
 */
package br.com.midemex;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
   public final int kind;

   public DialogCancelListener(int kind) {
      this.kind = kind;
   }

   private final void ignoreDismiss(DialogInterface dialog) {
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      switch(this.kind) {
         case 0:
            int mode = MideMex.defaultMode;
            break;
         case 1:
            int state = UsuarioCnhActivity.defaultMode;
            break;
      }

   }
}
