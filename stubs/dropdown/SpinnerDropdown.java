// Stand-in for material's MaterialAutoCompleteTextView as its item click handler reads it (library internal).
package dropdown;

import android.content.Context;
import android.widget.AutoCompleteTextView;

import popup.SpinnerDialogPopup;

public class SpinnerDropdown extends AutoCompleteTextView {
    public SpinnerDialogPopup dialogPopup;

    public SpinnerDropdown(Context context) {
        super(context);
    }

    public static void applySelection(SpinnerDropdown view, Object item) {
    }
}
