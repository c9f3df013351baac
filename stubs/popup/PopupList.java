// Stand-in for appcompat's ListPopupWindow as its item click handler reads it (library internal): list view, adapter, dismiss.
package popup;

import android.widget.AdapterView;
import android.widget.ListAdapter;

public class PopupList {
    public AdapterView listView;
    public ListAdapter listAdapter;

    public void dismiss() {
    }
}
