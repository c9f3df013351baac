/*
 * Switches between the two tabs of a ChamadoTabFragment. Mode 0 highlights and shows the first tab
 * button, and any other mode the second, with highlighting done before the content is shown.
 */
package app.calls;

import android.view.View;

public final class SortDirectionClickListener implements View.OnClickListener {
    public final int mode;
    public final ChamadoTabFragment owner;

    public SortDirectionClickListener(ChamadoTabFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ChamadoTabFragment frag;
        switch (mode) {
            case 0:
                frag = owner;
                frag.highlightTab(frag.firstTabButton);
                frag.showTabFragment(frag.firstTabButton);
                break;
            default:
                frag = owner;
                frag.highlightTab(frag.secondTabButton);
                frag.showTabFragment(frag.secondTabButton);
                break;
        }

    }
}
