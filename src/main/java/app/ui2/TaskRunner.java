/*
 * Runs one of five actions on an untyped target, chosen by kind, with value as its integer
 * argument. Each kind needs a matching target type, or the cast in run throws. Kind 0 selects and
 * scrolls to a tab in a CorridaDetTabDialog, kind 1 passes value to an IndexListener, kind 2 sets
 * a SideSheetBehavior state, and kind 3 calls a on its target. Any other kind walks a set of
 * surfaces.
 */
package app.ui2;

import android.view.View;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;

import l0.IndexListener;

/**
 * Runnable genérico que executa uma de várias ações conforme o tipo informado
 */
public final class TaskRunner implements Runnable {
    public final int kind;       // seleciona a ação executada em run()
    public final int value;      // valor inteiro para a ação executar
    public final Object target;  // objeto alvo da ação

    /**
     * The parameter order is value, target, kind, which differs from the field order.
     */
    public TaskRunner(int value, Object taskObject, int kind) {
        this.kind = kind;
        this.target = taskObject;
        this.value = value;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                CorridaDetTabDialog dialog = (CorridaDetTabDialog) this.target;
                // Nothing happens when the tab layout is missing or the dialog is detached from a
                // context.
                if ((dialog.tabLayout != null) && (dialog.getContext() != null)) {
                    TabLayout.Tab tabIcon = dialog.tabLayout.getTabAt(this.value);
                    if (tabIcon != null) {
                        TabLayout tabLayout = tabIcon.parent;
                        // A tab with no parent makes run throw IllegalArgumentException instead of
                        // selecting it.
                        if (tabLayout == null) {
                            throw new IllegalArgumentException("Tab not attached to a TabLayout");
                        }
                        tabLayout.selectTab(tabIcon, true);
                    }
                    // The scroll runs even when getTabAt returned null for this index.
                    dialog.tabLayout.setScrollPosition(this.value, 0.0F, true, true);
                }
                break;
            case 1:
                ((IndexListener) this.target).onIndex(this.value);
                break;
            case 2:
                SideSheetBehavior sheetBehavior = (SideSheetBehavior) this.target;
                // value is used directly as the sheet state.
                sheetBehavior.setState(this.value);
                break;
            case 3:
                ((E.q_2) this.target).a(this.value);
                break;
            default:
                // The target must be a LinkedHashSet of surfaces, walked in insertion order.
                LinkedHashSet<r.j0_2> surfaces = (LinkedHashSet) this.target;
                int mode = this.value;
                Iterator<r.j0_2> iterator = surfaces.iterator();

                while (iterator.hasNext()) {
                    r.j0_2 surface = iterator.next();
                    // Only mode 5 does work on each surface. Any other mode just requires non-null
                    // entries and throws NullPointerException on a null one.
                    if (mode == 5) {
                        // The check and the loop over surface.q run while holding the lock on
                        // surface.p.
                        synchronized (surface.p) {
                            if (surface.m() && surface.q != null) {
                                surface.k("Close DeferrableSurfaces for CameraDevice error.");
                                Iterator<E.b0_2> deferrableIterator = surface.q.iterator();

                                while (deferrableIterator.hasNext()) {
                                    E.b0_2 deferrable = deferrableIterator.next();
                                    deferrable.a();
                                }
                            }
                        }
                    } else {
                        Objects.requireNonNull(surface);
                    }
                }
                break;
        }
    }
}
