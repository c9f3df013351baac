package com.google.android.gms.auth.api.signin.internal;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationBarView;

import br.com.midemex.PasQtrsEChamadosEmAbertoActivity;
import br.com.midemex.R;

/**
 * The app's own listener that R8 placed under this name; kind picks the owner held in i.
 * Kind 29: bottom navigation of PasQtrsEChamadosEmAbertoActivity, one tab per fragment.
 */
public final class k_2 implements NavigationBarView.OnItemSelectedListener {
    public final int kind;
    public final Object i;

    public k_2(int kind, Object owner) {
        this.kind = kind;
        this.i = owner;
    }

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (kind) {
            case 29: {
                PasQtrsEChamadosEmAbertoActivity activity = (PasQtrsEChamadosEmAbertoActivity) i;
                int id = item.getItemId();
                if (id == R.id.navigation_abertos) {
                    activity.showFragment(activity.qrvFragment, "fragmentChamadosAbertos");
                } else if (id == R.id.navigation_programadas) {
                    activity.showFragment(activity.progFragment, "fragmentProgramadas");
                } else {
                    activity.showFragment(activity.pasQtrsFragment, "fragmentPasQtrs");
                }
                return true;
            }
            default:
                return false;
        }
    }
}
