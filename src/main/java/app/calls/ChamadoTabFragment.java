package app.calls;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;

// Controlador do tab corridas
public class ChamadoTabFragment extends Fragment {

    /**
     * Both buttons must be assigned before highlightTab runs, because it restyles both fields
     * whatever button it is given.
     */
    public Button firstTabButton;
    public Button secondTabButton;
    public CompletedCallsFragment firstTabFragment;
    public ResumoChamadoFragment secondTabFragment;

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // carrega config do aplicativo
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferencesHelper sph = new SharedPreferencesHelper(prefs);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_chamado_tab, container, false);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        //instanciando os fragments
        firstTabFragment = new CompletedCallsFragment();
        // Each tab fragment is created once per view and reused on every switch, so a tab keeps
        // the same instance for as long as this view exists.
        secondTabFragment = new ResumoChamadoFragment();

        //instanciado os botoes de seleção
        firstTabButton = (Button) view.findViewById(R.id.firstTabButton);
        firstTabButton.setOnClickListener(new SortDirectionClickListener(this, 0));

        //instanciado / configurando os botoes de seleção
        secondTabButton = (Button) view.findViewById(R.id.secondTabButton);
        // Both buttons share SortDirectionClickListener; only the index passed tells them apart, 0
        // for the first button and 1 for the second.
        secondTabButton.setOnClickListener(new SortDirectionClickListener(this, 1));

        //seleção padrão é o primeiro botão
        highlightTab(firstTabButton);
        // The first tab is highlighted and shown on every view creation, whichever tab was chosen
        // before.
        showTabFragment(firstTabButton);

    }

    /**
     * Aplica o fragment de conteudo do tab selecionado
     */
    public final void showTabFragment(Button v) {
        //verifica qual button o usuario selecionou
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only the first button's id is tested; any other button gets the second fragment. Keep
        // this id in step with the one in onViewCreated and highlightTab.
        if (v.getId() == R.id.firstTabButton) {
            // Se for o primeiro button, aplica o primeiro fragment
            fragmentTransaction.replace(R.id.tabContentFrame, firstTabFragment);
        } else {
            // senao aplica o segundo fragment
            fragmentTransaction.replace(R.id.tabContentFrame, secondTabFragment);
        }
        fragmentTransaction.commit();
    }

    /**
     * Altera a formatação do component de acordo com o tab selecionado
     */
    public final void highlightTab(Button v) {

        // Restyles both buttons on each call, so both fields must already be set. The same id test
        // as in showTabFragment decides which button gets the selected background and black text.
        if (v.getId() == R.id.firstTabButton) {
            // altera o primeiro button para o fundo de selecionado com texto preto

            firstTabButton.setBackground(getResources().getDrawable(R.drawable.bg_tab_button_selected));
            firstTabButton.setTextColor(Color.BLACK);

            // deixa o segundo button na cor padrão
            secondTabButton.setBackground(getResources().getDrawable(R.drawable.bg_tab_button_unselected));
            secondTabButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            // altera o segundo button para o fundo de selecionado com texto preto
            secondTabButton.setBackground(getResources().getDrawable(R.drawable.bg_tab_button_selected));
            secondTabButton.setTextColor(Color.BLACK);

            // deixa o primeiro button na cor padrão
            firstTabButton.setBackground(getResources().getDrawable(R.drawable.bg_tab_button_unselected));
            firstTabButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

}
