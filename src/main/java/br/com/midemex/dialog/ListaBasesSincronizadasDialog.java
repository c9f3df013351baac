/*
 * Full-screen dialog fragment that lists each base code returned by getFiliaisRadiosSincronizadas
 * with its status, siglas, PA and position taken from per-base preferences. It passes the tapped
 * base to the caller's listener and then closes. The two-argument constructor stores the context,
 * the listener and the preference helpers. The no-argument constructor leaves them null, in which
 * case onCreate dismisses the dialog and onCreateView returns no view. Once the view exists,
 * getBasesSincronizadas builds one BaseSincronizada per code and hands the list to the adapter;
 * the back button and the toolbar navigation both close the dialog.
 */
package br.com.midemex.dialog;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.adapter.ListaBaseSincronizadaAdapter;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.BaseSincronizada;
import br.com.midemex.model.Status;
import br.com.midemex.util.MideMexUtils;

import java.util.ArrayList;
import java.util.List;

public class ListaBasesSincronizadasDialog extends DialogFragment {

    Toolbar toolbar;
    Button btnVoltar;
    RecyclerView rvBaseSincronizada;
    ListaBaseSincronizadaAdapter listaBaseSincronizadaAdapter;

    List<BaseSincronizada> baseSincronizadas = new ArrayList<>();

    Context context;

    /**
     * prefsHelperDB reads from a database-backed store, keyed by a base code plus a preference
     * name.
     */
    private SharedPreferencesHelper prefsHelperDB;
    private SharedPreferencesHelper prefsHelper;

    ListaBaseSincronizadaAdapter.OnItemListener onItemListener;

    public ListaBasesSincronizadasDialog(Context context, ListaBaseSincronizadaAdapter.OnItemListener onItemListener) {
        this.context = context;
        this.onItemListener = onItemListener;
        this.prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        this.prefsHelper  = new SharedPreferencesHelper(PreferenceManager.getDefaultSharedPreferences(context));
    }

    /** The framework's constructor when it recreates the dialog (rotation, process restore). */
    public ListaBasesSincronizadasDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before the dialog is created, which is why it is
        // called in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog);
        // A recreated dialog has no context or listener to answer, so it closes.
        if (context == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            return null;
        }
        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.list_bases_sincronizadas, container, false);
        // FEATURE_NO_TITLE has to be requested before the window content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);

        btnVoltar = view.findViewById(R.id.btnVoltar);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });


        toolbar.setTitle(getResources().getString(R.string.textTrocarBase));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        rvBaseSincronizada = view.findViewById(R.id.recycleview);
        // The adapter starts empty and is filled by getBasesSincronizadas. Its wrapper listener
        // calls the caller's listener first and then closes the dialog.
        listaBaseSincronizadaAdapter = new ListaBaseSincronizadaAdapter(new ArrayList<BaseSincronizada>(), new ListaBaseSincronizadaAdapter.OnItemListener() {
            @Override
            public void onItemClick(BaseSincronizada baseSincronizada) {
                onItemListener.onItemClick(baseSincronizada);
                getDialog().dismiss();
            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvBaseSincronizada.setLayoutManager(layoutManager);
        rvBaseSincronizada.setAdapter(listaBaseSincronizadaAdapter);

        getBasesSincronizadas();

    }


    void getBasesSincronizadas(){
        List<String> cdsFiliaisSincronizadas = new MideMexUtils(context).getFiliaisRadiosSincronizadas();
        for (int i = 0; i < cdsFiliaisSincronizadas.size(); i++) {
            String dsStatus = prefsHelperDB.getPreference(cdsFiliaisSincronizadas.get(i), "prefDsStatusAtual", "");
            // A missing status defaults to "0" so parseInt succeeds; each code in the list must
            // also be numeric, or setCdFilial's parseInt throws NumberFormatException.
            String cdStatus = prefsHelperDB.getPreference(cdsFiliaisSincronizadas.get(i), "prefCdStatusAtual", "0");
            BaseSincronizada baseSincronizada = new BaseSincronizada.BaseSincronizadaBuilder()
                    .setDsSiglaFilial(prefsHelperDB.getPreference(cdsFiliaisSincronizadas.get(i), "prefDsSiglaFilial", ""))
                    .setDsSiglaVeiculo(prefsHelperDB.getPreference(cdsFiliaisSincronizadas.get(i), "prefDsSiglaUsuario", ""))
                    .setStatus(new Status(Integer.parseInt(cdStatus), dsStatus))
                    .setCdFilial(Integer.parseInt(cdsFiliaisSincronizadas.get(i)))
                    .setDsPA(prefsHelperDB.getPreference(cdsFiliaisSincronizadas.get(i), "prefDsPAAtual", ""))
                    .setNrPosicao(prefsHelperDB.getPreference(cdsFiliaisSincronizadas.get(i), "prefNrPosicaoAtual", ""))
                    .build();

            baseSincronizadas.add(baseSincronizada);

        }
        // The adapter receives the whole list once, after every base has been built.
        listaBaseSincronizadaAdapter.atualizarDados(baseSincronizadas);
    }

    /**
     * The dialog window takes its theme from this override, so this style applies instead of the
     * one passed to setStyle in onCreate.
     */
    @Override
    public int getTheme(){
        return R.style.DialogThemeFullScreen;
    }
}
