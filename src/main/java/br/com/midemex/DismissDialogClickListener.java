/*
 * Dialog button listener whose behaviour is chosen by mode: modes 3 and 4 dismiss the dialog,
 * while every other mode leaves it open and at most reads a static field.
 */
package br.com.midemex;

import android.content.DialogInterface;

import br.com.midemex.util.XmlUtils;

import java.util.HashSet;

public final class DismissDialogClickListener implements DialogInterface.OnClickListener {
   public final int mode;

   public DismissDialogClickListener(int mode) {
      this.mode = mode;
   }

   private final void handleDialogClick(DialogInterface dialog, int which) {
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The static reads below only make sure the owning class is initialized.
      switch (this.mode) {
         case 0: {
            int marker = MideMex.initMarker;
            return;
         }
         case 1: {
            int marker = MideMex.initMarker;
            return;
         }
         case 2: {
            int marker = MideMex.initMarker;
            return;
         }
         case 3: {
            int marker = MideMex.initMarker;
            dialog.dismiss();
            return;
         }
         // Mode 4 dismisses without reading anything from MideMex.
         case 4:
            dialog.dismiss();
            return;
         // Mode 5 reads XmlUtils.entries instead of MideMex.initMarker, so the class it touches is
         // XmlUtils.
         case 5: {
            HashSet set = XmlUtils.entries;
            return;
         }
         // Mode 6 does nothing at all.
         case 6:
            break;
         // Any unknown mode behaves like modes 0 to 2.
         default: {
            int marker = MideMex.initMarker;
            break;
         }
      }

   }
}
