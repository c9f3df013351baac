/*
 * Dialog that lists the branch ids returned as synced, each shown with its status, PA, position
 * and labels read from per-branch preferences. context, prefsHelper and filiais are public and are
 * used here without being assigned, so they must be set before the fragment is created; with no
 * context it dismisses itself and returns no view. onViewCreated reads the id list from default
 * preferences, falls back to a database-backed store when that list is empty, builds one
 * BaseSincronizada per id into filiais, and then replaces the adapter's items with the whole
 * filiais list.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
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

import app.adapter.MultiTypeAdapter;

import br.com.midemex.AdapterCallback;
import br.com.midemex.DispatchingWrapper;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.BaseSincronizada;
import br.com.midemex.model.Status;

import java.util.ArrayList;
import java.util.List;

public final class FiliaisSincronizadasFragment extends DialogFragment {

    public Context context;
    public Toolbar toolbar;
    /**
     * Supplied by the caller; per-branch values are read from it keyed by branch id, apart from
     * the two helpers built in onViewCreated.
     */
    public SharedPreferencesHelper prefsHelper;
    /**
     * Must be non-null before the view is created; rows are appended to whatever it already holds.
     */
    public ArrayList filiais;
    public MultiTypeAdapter adapter;
    public RecyclerView recyclerView;
    public AdapterCallback listener;

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The board sets the fields before showing it. One the framework recreates (rotation,
        // process restore) has none, so it closes.
        if (context == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflate, ViewGroup group, Bundle savedInstance) {
        // Returning null gives the dialog no content; onCreate has already asked to dismiss.
        if (context == null) {
            return null;
        }
        View view = inflate.inflate(R.layout.fragment_sync_stations, group, false);
        // requireDialog throws if no dialog exists before getDialog is used; requestFeature must
        // come before the dialog's content is set, which the fragment does after this view is
        // returned.
        requireDialog();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstance) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((Button) view.findViewById(R.id.btnDone)).setOnClickListener(new DismissClickListener(this, 0));
        toolbar.setTitle(getResources().getString(R.string.description_layout_paradas));
        toolbar.setNavigationOnClickListener(new DismissClickListener(this, 1));
        recyclerView = (RecyclerView) view.findViewById(R.id.statesRecycler);
        DispatchingWrapper wrapper = new DispatchingWrapper(14, this);
        adapter = new MultiTypeAdapter(new ArrayList(), wrapper, 4);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), 1, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        Context context = this.context;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(defaultSharedPreferences);
        DbConnector.getHelper(context).getWritableDatabase();
        SharedPreferencesHelper sharedPreferencesHelper2 = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        // Falls back to the database list when no synced branches are stored in preferences
        List<String> filiaisRadiosSincronizadas = sharedPreferencesHelper.getFiliaisRadiosSincronizadas();
        if (filiaisRadiosSincronizadas.isEmpty()) {
            filiaisRadiosSincronizadas.addAll(sharedPreferencesHelper2.getFiliaisSincronizacoes());
        }
        int size = filiaisRadiosSincronizadas.size();
        int i = 0;
        while (true) {
            if (i >= size) {
                break;
            }
            // cdStatus defaults to "0" so parseInt succeeds for a branch with no stored status;
            // the branch id itself must be numeric, or parseInt throws.
            String dsStatus = prefsHelper.getPreference(filiaisRadiosSincronizadas.get(i), "prefDsStatusAtual", "");
            String cdStatus = prefsHelper.getPreference(filiaisRadiosSincronizadas.get(i), "prefCdStatusAtual", "0");
            // Each row copies the branch's stored labels; keys that are missing become empty
            // strings.
            filiais.add(new BaseSincronizada.BaseSincronizadaBuilder()
                    .setDsSiglaFilial(prefsHelper.getPreference(filiaisRadiosSincronizadas.get(i), "prefDsSiglaFilial", ""))
                    .setDsSiglaVeiculo(prefsHelper.getPreference(filiaisRadiosSincronizadas.get(i), "prefDsSiglaUsuario", ""))
                    .setStatus(new Status(Integer.parseInt(cdStatus), dsStatus))
                    .setCdFilial(Integer.parseInt(filiaisRadiosSincronizadas.get(i)))
                    .setDsPA(prefsHelper.getPreference(filiaisRadiosSincronizadas.get(i), "prefDsPAAtual", ""))
                    .setNrPosicao(prefsHelper.getPreference(filiaisRadiosSincronizadas.get(i), "prefNrPosicaoAtual", ""))
                    .build());
            i++;
        }
        MultiTypeAdapter adapter1 = this.adapter;
        ArrayList items = adapter1.items;
        // The adapter's list is cleared and refilled in place, and notifyDataSetChanged then
        // redraws every row.
        items.clear();
        items.addAll(filiais);
        adapter1.notifyDataSetChanged();
    }

    @Override
    public final int getTheme() {
        // The style returned here is applied to the dialog this fragment creates.
        return R.style.AppDialog;
    }
}
