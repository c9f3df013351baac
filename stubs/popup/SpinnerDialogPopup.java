// Stand-in for material's MaterialAutoCompleteTextView list popup (library internal): the popup and its list.
package popup;

import android.widget.ListView;
import android.widget.PopupWindow;

public class SpinnerDialogPopup {
    public PopupWindow popup;
    public ListView spinner;

    public void dismiss() {
    }
}
