/*
 * Moves the chat dialog's tab indicator to tabIndex when run, and does nothing if the tab layout
 * is absent or the index is out of range.
 */
package app.ui2;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectRunnable implements Runnable {
    public final int mode;
    public final ChatDialog owner;
    public final int tabIndex;

    public TabSelectRunnable(ChatDialog chatDialog, int tabIndex, int mode) {
        this.mode = mode;
        this.owner = chatDialog;
        this.tabIndex = tabIndex;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both mode branches run the same steps, so mode does not change the outcome.
        switch (this.mode) {
            case 0:
                if (this.owner.tabLayout != null) {
                    int index = this.tabIndex;
                    // Valid indexes run from 0 to getTabCount() - 1; with 3 tabs, index 3 is
                    // ignored.
                    if (index >= 0 && index < this.owner.tabLayout.getTabCount()) {
                        // An offset of 0 places the indicator exactly on the tab, and the two true
                        // flags update the selected text and the indicator position.
                        this.owner.tabLayout.setScrollPosition(this.tabIndex, 0.0f, true, true);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (this.owner.tabLayout != null) {
                    int index = this.tabIndex;
                    if (index >= 0 && index < this.owner.tabLayout.getTabCount()) {
                        this.owner.tabLayout.setScrollPosition(this.tabIndex, 0.0f, true, true);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
