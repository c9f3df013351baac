package app.ui2;

import android.view.View;

/**
 * Long press switches the ride theme preference between "D" and "N", and the parent listener then
 * gets the chamado id.
 */
public final class ThemeToggleListener implements View.OnLongClickListener {
    public final RideDetailFragment fragment;

    public ThemeToggleListener(RideDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        RideDetailFragment f = this.fragment;
        // Toggle theme preference and callback with chamado id
        if (f.themeCode.equals("D")) {
            f.appPrefs.setPreference("dsTemaCorrida", "N");
        } else {
            f.appPrefs.setPreference("dsTemaCorrida", "D");
        }
        StringCallback t = f.parentListener;
        if (t != null) {
            t.accept(f.chamadoId);
        }
        // Returning false does not consume the event, so a normal click may still follow.
        return false;
    }
}
