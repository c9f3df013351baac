package com.facebook.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.ui2.CorridaDetTabDialog;
import app.ui2.TextNumberPair;

/**
 * Connection step of the ride tabs dialog: once the service is bound, one tab is added for each
 * ride the dialog was opened with, and the tab of the preselected ride is shown.
 */
public final class RideTabsConnection implements ServiceConnection {
    public final CorridaDetTabDialog dialog;
    public final String selectedId;

    public RideTabsConnection(CorridaDetTabDialog dialog, String selectedId) {
        this.dialog = dialog;
        this.selectedId = selectedId;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        for (Object item : this.dialog.tabItems) {
            this.dialog.loadCorrida((TextNumberPair) item);
        }
        this.dialog.pagerAdapter.notifyDataSetChanged();
        this.dialog.refreshTabIcons(this.selectedId);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
