/*
 * Hosts a two-button toggle that swaps a child screen into the frameLayout container. One button
 * shows the full list of completed rides (ListaCorridaConcluidaFragment) and the other shows the
 * grouped summary (HistoricoChamadoAgrupadoFragment). Both click handlers and the initial setup
 * call setOptSelecionada and then mudarTela with the same button, so the highlighted button and
 * the displayed screen stay matched. The full list is selected by default when the view is
 * created. The swap goes through the parent fragment manager, so frameLayout is looked up in the
 * host's view hierarchy, not in this fragment's layout.
 */
package br.com.midemex.fragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;

public class CorridasConcluidasCompletoResumoFragment extends Fragment {

    Button btnCompleto;
    Button btnResumo;

    SharedPreferences prefs;

    /**
     * Both child fragments are created once per view creation and reused on every toggle, so
     * switching back re-attaches the same instance instead of building a new one.
     */
    Fragment fragCorridasConcluidas;
    Fragment fragResumo;
    SharedPreferencesHelper prefsHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        this.prefsHelper = new SharedPreferencesHelper(prefs);

        return inflater.inflate(R.layout.fragment_corrda_concluida_completo_resumo, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragCorridasConcluidas = new ListaCorridaConcluidaFragment();
        fragResumo = new HistoricoChamadoAgrupadoFragment();

        btnCompleto = (Button) view.findViewById(R.id.btnCompleto);
        btnResumo = (Button) view.findViewById(R.id.btnResumo);

        btnCompleto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View btnCompleto) {
                // The click parameter shadows the field of the same name, so the field is reached
                // through the outer-class qualifier; the clicked view itself is not used.
                setOptSelecionada(CorridasConcluidasCompletoResumoFragment.this.btnCompleto);
                mudarTela(CorridasConcluidasCompletoResumoFragment.this.btnCompleto);
            }
        });

        //Clique do botão resumo
        btnResumo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setOptSelecionada(btnResumo);
                mudarTela(btnResumo);
            }
        });

        setOptSelecionada(btnCompleto);
        mudarTela(btnCompleto);
    }

    /**
     * Gives the chosen button the filled style (button_circle, black text) and the other the
     * outlined style (button_border_circle, primary-colour text). Any id other than btnCompleto is
     * treated as the summary button.
     */
    void setOptSelecionada(Button btnSelecionada)
    {
        if(btnSelecionada.getId() == R.id.btnCompleto)
        {
            btnCompleto.setBackground(getResources().getDrawable(R.drawable.button_circle));
            btnCompleto.setTextColor(Color.BLACK);
            btnResumo.setBackground(getResources().getDrawable(R.drawable.button_border_circle));
            btnResumo.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        else
        {
            btnResumo.setBackground(getResources().getDrawable(R.drawable.button_circle));
            btnResumo.setTextColor(Color.BLACK);
            btnCompleto.setBackground(getResources().getDrawable(R.drawable.button_border_circle));
            btnCompleto.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Uses the same id test as setOptSelecionada, so both methods agree on which screen a button
     * means. Replace removes whatever occupies frameLayout before adding the chosen fragment, and
     * commit schedules the swap for a later main-thread pass instead of running it immediately.
     */
    void mudarTela(Button btnSelecionada)
    {
        FragmentManager fm = this.getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if(btnSelecionada.getId() == R.id.btnCompleto)
        {
            ft.replace(R.id.frameLayout, fragCorridasConcluidas);
        }
        else
        {
            ft.replace(R.id.frameLayout, fragResumo);
        }
        ft.commit();
    }
}
