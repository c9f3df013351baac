/*
 * Shows a dialog with two tabs, a list and a map, for a group of shared calls. onCreateView reads
 * the call codes from the fragment arguments, creates an empty adapter and binds the pager to the
 * tab strip. onViewCreated then adds both pages, each given only the shared call codes. Any
 * context from defineContexto must be set before the view is created, or the host's is used.
 */
package br.com.midemex.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import br.com.midemex.R;
import br.com.midemex.fragments.ListaColetaEntregaFragment;
import br.com.midemex.fragments.MapaCorridaCompartilhadaFragment;

import com.google.android.material.tabs.TabLayout;

public class CorridaColetaEntregaTabDialog extends DialogFragment {

    SharedPreferences prefs;
    Context context;

    TabLayout tabLayout;
    ViewPager viewPager;
    CustomAdapter adapter;

    /* Variaveis da tela */
    String cdChamado, cdStatus, cdsChamadoCompartilhado;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_corrida_det_frota_dialog, container, false);
        setStyle(STYLE_NO_TITLE, R.style.full_screen_dialog);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Context comes from defineContexto before the dialog is shown. One the framework
        // recreates (rotation, process restore) takes its host's.
        if (context == null) context = requireContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Bundle bundle = getArguments();
        // Arguments must be set before the dialog is shown; getArguments returns null otherwise
        // and this line throws.
        cdChamado = bundle.getString("cdChamado");
        cdStatus = bundle.getString("cdStatus");
        cdsChamadoCompartilhado = bundle.getString("cdsChamadoCompartilhado");

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.masterViewPager);
        adapter = new CustomAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);
        // The pager is bound while the adapter has no pages; the tabs only appear after
        // inicializaTabs adds them and notifies.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inicializaTabs();
    }

    @Override
    public int getTheme() {
        // Theme the framework uses when it builds this fragment's dialog.
        return R.style.DialogThemeFullScreen;
    }

    public void defineContexto(Context context){
        // Only kept if called before onCreateView, which takes the host context only when this is
        // still null.
        this.context = context;
    }

    public void inicializaTabs(){

        Bundle bundle;
        bundle = new Bundle();
        // cdChamado and cdStatus stay in this dialog; both fragments get this same Bundle
        // instance.
        bundle.putString("cdsChamadoCompartilhado", this.cdsChamadoCompartilhado);

        ListaColetaEntregaFragment listaFragment = new ListaColetaEntregaFragment();
        listaFragment.setArguments(bundle);
        adapter.addFragment("Lista", listaFragment);

        MapaCorridaCompartilhadaFragment mapFragment = new MapaCorridaCompartilhadaFragment();
        mapFragment.setArguments(bundle);
        adapter.addFragment("Mapa", mapFragment);

        // The pager and tabs were set up while empty, so without this notify they would not show
        // the two pages.
        adapter.notifyDataSetChanged();
    }

}
