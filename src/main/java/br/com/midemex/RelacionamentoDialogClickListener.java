/*
 * Applies a relationship status chosen in a dialog. It looks up the code list saved under this
 * listener's index in the user's preference. It then passes the code at the picked position, with
 * the matching statusOptions label, to applyStatusRelac.
 */
package br.com.midemex;

import android.content.DialogInterface;

public final class RelacionamentoDialogClickListener implements DialogInterface.OnClickListener {
   public final MideMex activity;
   public final int index;

   public RelacionamentoDialogClickListener(MideMex activity, int index) {
      this.activity = activity;
      this.index = index;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      String statusKey = String.valueOf(this.index);
      MideMex activity = this.activity;
      // Stored as "status;code,code,...|status;code,..."
      String preference = activity.preferenceHelper.getPreference(activity.userId, "prefStatusRelac", "");
      CharSequence[] codes = null;
      if (!preference.equals("")) {
         String[] entries = preference.split("\\|");
         // The loop has no break, so if several entries share the key, the last one wins.
         for (int entryIndex = 0; entryIndex < entries.length; entryIndex++) {
            String[] parts = entries[entryIndex].split("\\;");
            if (parts.length > 0 && parts[0].equals(statusKey)) {
               String[] values = parts[1].split("\\,");
               if (values.length > 0) {
                  codes = new CharSequence[values.length];
                  for (int valueIndex = 0; valueIndex < values.length; valueIndex++) {
                     codes[valueIndex] = values[valueIndex];
                  }
               }
            }
         }
      }
      // Nothing happens when the preference is empty or has no entry for this index.
      if (codes == null) {
         return;
      }
      // Example: preference "2;10,11|3;7", index 2 and which 1 give codes {"10","11"} and call
      // applyStatusRelac(11, statusOptions[1]).
      String label = (String) activity.statusOptions[which];
      activity.applyStatusRelac(Integer.parseInt((String) codes[which]), label);
   }
}
