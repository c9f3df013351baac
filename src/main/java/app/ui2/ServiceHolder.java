package app.ui2;

import app.ui.overlay.ActionClickListener;

/**
 * Holds one ActionClickListener, fixed at construction.
 */
public final class ServiceHolder {
    public final ActionClickListener service;

    public ServiceHolder(ActionClickListener actionClickListener) {
        this.service = actionClickListener;
    }
}
