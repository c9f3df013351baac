/*
 * Shows a dialog listing the chamados stored in the local TbChamado table, except those with
 * status 5 or 18, sorted by scheduled date. The constructor builds the views and opens the chamado
 * database and the settings helper. onCreate then runs the query and fills two lists with one
 * entry per row: items holds the display text and chamadoCodes holds the cdChamado. Position i in
 * the list view therefore corresponds to code i. When more than one branch is synchronized, each
 * line is prefixed with that branch's abbreviation.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import app.ui.overlay.ActionClickListener;

import br.com.midemex.MultiItemClickListener;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public final class ChamadoListDialog extends Dialog implements View.OnClickListener {
    public final SQLiteDatabase database;
    public final SharedPreferencesHelper settings;
    public final ArrayList items;
    public final ArrayList chamadoCodes;
    public final ListView listView;

    public ChamadoListDialog(Context context) {
        super(context);
        this.items = new ArrayList();
        this.chamadoCodes = new ArrayList();
        setTitle(context.getResources().getString(R.string.dialog_chamados_em_aberto));
        setContentView(R.layout.listview);
        this.listView = findViewById(R.id.setListView);
        listView.setVisibility(View.VISIBLE);
        database = DbConnector.getHelper(context).getReadableDatabase();
        settings = new SharedPreferencesHelper(DbSharedPreference.getHelper(getContext()).getWritableDatabase());
        Button closeButton = findViewById(R.id.footer_button_dismiss);
        closeButton.setVisibility(View.VISIBLE);
        // Item clicks go to MultiItemClickListener code 4, and the footer button goes to
        // ActionClickListener code 15.
        listView.setOnItemClickListener(new MultiItemClickListener(4, this));
        closeButton.setOnClickListener(new ActionClickListener(15, this));
    }

    public final Cursor queryChamados() {
        // The column order matters, because onCreate reads by index: 0 cdChamado, 2 dsTitulo, 4
        // cdStatus, 5 cdFilial.
        return database.query("TbChamado", new String[]{"cdChamado", "nrChamado", "dsTitulo", "dtAtividade", "cdStatus", "cdFilial"}, "cdStatus <> 5 and cdStatus <> 18", (String[]) null, (String) null, (String) null, "dtAgendamento asc");
    }

    @Override
    public final void onClick(View v) {
        // Dismisses only when called with a null view. A click from a real view does nothing here.
        if (v == null) {
            dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferencesHelper p = new SharedPreferencesHelper(prefs);
        DbConnector.getHelper(context).getWritableDatabase();
        SharedPreferencesHelper h = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        // Uses the branches synced to the default preferences. If there are none, it falls back to
        // the branches recorded in the database-backed settings.
        List list = p.getFiliaisRadiosSincronizadas();
        if (list.isEmpty()) {
            list.addAll(h.getFiliaisSincronizacoes());
        }
        // Prefix each entry with the branch abbreviation when more than one branch is synchronized
        boolean flag = list.size() > 1;
        Cursor cursor = this.queryChamados();
        ArrayList items = this.items;
        items.clear();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The display text is the title, a dash and the status code. For example, title
            // "Entrega" with status 3 gives "Entrega-3".
            String itemText = cursor.getString(2) + "-" + cursor.getString(4);
            if (flag) {
                String filialCode = cursor.getString(5);
                // The abbreviation is read per row from the settings of that row's branch. A
                // missing value gives "()" before the text.
                String siglaFilial = settings.getPreference(filialCode, "prefDsSiglaFilial", "");
                itemText = "(" + siglaFilial + ") " + itemText;
            }
            items.add(itemText);
            // The code is appended in the same loop pass as the text, so both lists keep matching
            // indexes.
            this.chamadoCodes.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();
        ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, items);
        listView.setAdapter(adapter);
    }
}
