// Stand-in for appcompat's internal window callback wrapper (library internal): the panel calls the toolbar's menu makes.
package base;

import android.view.View;

import menu.MenuBuilder;

public class WindowCallback {
    public void onPanelClosed(int featureId, MenuBuilder menu) {
    }

    public boolean onPreparePanel(int featureId, View view, MenuBuilder menu) {
        return false;
    }

    public boolean onMenuOpened(int featureId, MenuBuilder menu) {
        return false;
    }
}
