/*
 * Ignores every checked-state change, for places that need a listener doing nothing.
 */
package br.com.midemex;

import android.widget.CompoundButton;

public final class NoOpCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public NoOpCheckedListener() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

}
