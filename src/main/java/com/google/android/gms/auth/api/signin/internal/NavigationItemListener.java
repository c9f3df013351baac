/*
 * Routes taps on a bottom navigation bar to the screen that owns it: the kind fixed at
 * construction picks which owner type it is cast to, and for kind 29 each tapped item id maps to
 * one of three fragments of that activity, shown under a fixed tag.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationBarView;

import br.com.midemex.PasQtrsEChamadosEmAbertoActivity;
import br.com.midemex.R;

/**
 * The app's own navigation item listener (R8 placed it in this package); kind picks the owner.
 * Kind 29: bottom navigation of PasQtrsEChamadosEmAbertoActivity, one tab per fragment.
 */
public final class NavigationItemListener implements NavigationBarView.OnItemSelectedListener {
    public final int kind;
    /**
     * Must be of the type its kind expects; for kind 29 a different object throws
     * ClassCastException at the first tap.
     */
    public final Object owner;

    public NavigationItemListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (kind) {
            case 29: {
                PasQtrsEChamadosEmAbertoActivity activity = (PasQtrsEChamadosEmAbertoActivity) owner;
                int id = item.getItemId();
                if (id == R.id.navigation_abertos) {
                    activity.showFragment(activity.qrvFragment, "fragmentChamadosAbertos");
                } else if (id == R.id.navigation_programadas) {
                    activity.showFragment(activity.progFragment, "fragmentProgramadas");
                } else {
                    // Any id other than the two checked above lands here, not only the third tab.
                    activity.showFragment(activity.pasQtrsFragment, "fragmentPasQtrs");
                }
                // True lets the bar mark the tapped item as selected; the default branch returns
                // false, so the bar keeps its previous selection.
                return true;
            }
            default:
                return false;
        }
    }
}
