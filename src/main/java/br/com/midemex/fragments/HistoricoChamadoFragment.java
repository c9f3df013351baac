/*
 * Lists the current branch's calls stored in TbChamado, newest first, leaving out statuses 18 and
 * 216. They appear in a ListView under a header row, each row showing the status text from
 * getStatus and the title. A parallel idList keeps "cdChamado|status" for every row in the same
 * order. Tapping a row sends a local MOSTRA_CHAMADO broadcast carrying that row's cdChamado. The
 * list is built once, in onViewCreated.
 */
package br.com.midemex.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoricoChamadoFragment extends Fragment {

    SharedPreferences prefs;
    SharedPreferencesHelper prefsHelper;
    /**
     * Each entry lines up with the jobList entry at the same index, so the adapter position minus
     * one for the header indexes it.
     */
    private ArrayList<String> idList = new ArrayList< String>();
    String cdFilialAtual = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        this.prefsHelper = new SharedPreferencesHelper(prefs);

        // Defaults to "0" when no branch is saved; the value is placed in quotes inside the
        // query's cdFilial condition.
        cdFilialAtual = prefs.getString("prefCdFilialAtual", "0");

        return inflater.inflate(R.layout.hist_chamado, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String [] columns = {"cdChamado", "nrChamado", "dsTitulo", "dtAtividade", "cdStatus"};
        SQLiteDatabase db = DbConnector.getHelper(this.getView().getContext()).getReadableDatabase();
        // Rows are ordered by id descending, so the most recently inserted calls come first.
        Cursor cursor = db.query("TbChamado", columns, "cdStatus not in (18,216) AND cdFilial=\"" + cdFilialAtual + "\"", null, null, null, "id DESC");

        List<Map<String, String>> jobList = new ArrayList< Map<String, String>>();

        idList.clear();

        // With no rows, moveToFirst leaves the cursor after the last position, so the loop body
        // never runs and only the header is shown.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Map<String, String> jobItem = new HashMap< String, String>();

            String _id = cursor.getString(0);

            _id = cursor.getString(0);
            String qru = cursor.getString(1);
            String title = cursor.getString(2);
            String date = cursor.getString(3);
            int status = cursor.getInt(4);
            // Cuts "dd/MM/yyyy HH:mm..." to "dd/MM HH:mm"; a value shorter than 16 characters is
            // left as stored.
            if (date != null && date.length() >= 16)
                date = date.substring(0, 5) + " " + date.substring(11,16);
            String statusAtual = getStatus(status);

            jobItem.put("nrChamado", qru);
            jobItem.put("dsTitulo", title);
            jobItem.put("dtAtividade", date);
            jobItem.put("dsStatus", statusAtual);

            jobList.add(jobItem);

            // Id and status are joined with "|" here and split apart again in the click handler.
            idList.add(_id + "|" + status);
            cursor.moveToNext();
        }

        cursor.close();

        ListView jobListView = (ListView) this.getView().findViewById(R.id.lstHistChamado);

        View headerView = this.getLayoutInflater().inflate(R.layout.job_list_item_header, null);

        // The header takes adapter position 0, which is why clicked positions are shifted down by
        // one below.
        jobListView.addHeaderView(headerView);
        // Only dsStatus and dsTitulo are bound to views; nrChamado and dtAtividade are stored in
        // each map but not shown by this mapping.
        jobListView.setAdapter(new SimpleAdapter(this.getView().getContext(), jobList, R.layout.job_list_item, new String[]{"dsStatus", "dsTitulo"}, new int[]{R.id.status, R.id.qru}));

        jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView adapterView, View view, int itemIndex, long id) {

                // Position 0 is the header row and sends nothing.
                if (itemIndex > 0) {
                    String itemId = idList.get(itemIndex - 1).split("\\|")[0];
                    String secolumn = idList.get(itemIndex - 1).split("\\|")[1];

                    Intent localIntent = new Intent("br.com.midemex.MOSTRA_CHAMADO");
                    localIntent.putExtra("cdChamado",itemId);
                    LocalBroadcastManager.getInstance(HistoricoChamadoFragment.this.requireActivity().getApplicationContext()).sendBroadcast(localIntent);
                }
            }
        });
    }

    /**
     * Maps a status code to its string resource. Codes 0, 3, 4, 5, 22, 35, 158 and 159 have their
     * own text, and any other code falls back to textNaoDefinido.
     */
    public String getStatus(int status)
    {
        String descricao = getResources().getString(R.string.textNaoDefinido);
        switch (status)
        {
            case 0:
                descricao = getResources().getString(R.string.textServicoStatus0);
                break;
            case 3:
                descricao = getResources().getString(R.string.textServicoStatus3);
                break;
            case 4:
                descricao = getResources().getString(R.string.textServicoStatus4);
                break;
            case 5:
                descricao = getResources().getString(R.string.textServicoStatus5);
                break;
            case 22:
                descricao = getResources().getString(R.string.textServicoStatus22);
                break;
            case 35:
                descricao = getResources().getString(R.string.textServicoStatus35);
                break;
            case 158:
                descricao = getResources().getString(R.string.textServicoStatus158);
                break;
            case 159:
                descricao = getResources().getString(R.string.textServicoStatus159);
                break;
        }
        return descricao;
    }
}
