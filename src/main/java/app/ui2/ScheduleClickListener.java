/*
 * Click listener for a DateRangeDialogFragment. Mode 0 loads the start date and shows the picker
 * created for "ini"; any other mode loads the end date and shows the "fim" picker.
 */
package app.ui2;

import android.view.View;

public final class ScheduleClickListener implements View.OnClickListener {
   public final int mode;
   public final DateRangeDialogFragment owner;

   public ScheduleClickListener(DateRangeDialogFragment owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0:
         {
            DateRangeDialogFragment owner = this.owner;
            owner.startDate = owner.getStartDate();
            owner.createDatePicker("ini");
            owner.startPicker.show();
            return;
         }
      default:
         {
            DateRangeDialogFragment owner = this.owner;
            // This branch also writes startDate, so that field holds the date of whichever picker
            // was opened last, and it is set before createDatePicker runs.
            owner.startDate = owner.getEndDate();
            owner.createDatePicker("fim");
            owner.endPicker.show();
            return;
         }
      }
   }
}
