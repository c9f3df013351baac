/*
 * Lists every stored setting of the current branch from TbSharedPreferences as "key = value" lines
 * and edits one through a dialog. The new value is written back with the row's stored type, and
 * RESULT_OK goes back to the opener. Three parallel lists, filled in one query, keep a row's key,
 * type and text at the same index as the row on screen.
 */
package br.com.midemex;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;

import java.util.ArrayList;

/**
 * Hidden configuration screen, opened from MideMex behind the configuration password
 * (MultiActionClickListener 2, request 2001): lists the current branch's settings and lets one be
 * changed.
 */
public class Configuracao extends AppCompatActivity {

    public SharedPreferencesHelper preferencesHelper;
    public String cdFilial;
    public ListView listaConfiguracao;
    /**
     * chaves, tipos and linhas must stay the same length and in the same order, because a clicked
     * position indexes all three.
     */
    public final ArrayList<String> chaves = new ArrayList<>();
    public final ArrayList<String> tipos = new ArrayList<>();
    public final ArrayList<String> linhas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same writable database backs both the helper that writes values and the direct query
        // in carregaConfiguracao.
        SQLiteDatabase db = DbSharedPreference.getHelper(this).getWritableDatabase();
        preferencesHelper = new SharedPreferencesHelper(db);
        cdFilial = PreferenceManager.getDefaultSharedPreferences(this).getString("prefCdFilialAtual", "");
        setTitle("Configuração " + cdFilial);
        listaConfiguracao = new ListView(this);
        setContentView(listaConfiguracao);
        carregaConfiguracao(db);
        listaConfiguracao.setOnItemClickListener((parent, view, position, id) -> editaConfiguracao(position));
    }

    /**
     * Clears the lists first, so a reload after a save replaces the rows instead of appending
     * them. Rows are sorted by preferenceId. A null value shows as "key = null" because of string
     * concatenation.
     */
    public void carregaConfiguracao(SQLiteDatabase db) {
        chaves.clear();
        tipos.clear();
        linhas.clear();
        Cursor c = db.query("TbSharedPreferences", new String[]{"preferenceId", "type", "value"}, "cdFilial=?",
                new String[]{cdFilial}, null, null, "preferenceId");
        while (c.moveToNext()) {
            chaves.add(c.getString(0));
            tipos.add(c.getString(1));
            linhas.add(c.getString(0) + " = " + c.getString(2));
        }
        c.close();
        // A new adapter is built on each load, so the screen always shows the freshly filled
        // linhas.
        listaConfiguracao.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas));
    }

    public void editaConfiguracao(int posicao) {
        String chave = chaves.get(posicao);
        EditText valor = new EditText(this);
        // The editor is prefilled through the helper rather than from the list text, with "" when
        // nothing is stored.
        valor.setText(preferencesHelper.getPreference(cdFilial, chave, ""));
        new AlertDialog.Builder(this).setTitle(chave).setView(valor)
                .setPositiveButton(getString(R.string.header_ok), (dialog, which) -> {
                    // Writes with the row's original type from tipos. RESULT_OK tells the opener a
                    // value changed, and the list is reloaded so the line shows the new value.
                    preferencesHelper.setPreference(cdFilial, chave, tipos.get(posicao), valor.getText().toString());
                    setResult(RESULT_OK);
                    carregaConfiguracao(DbSharedPreference.getHelper(this).getWritableDatabase());
                })
                .setNegativeButton(getString(R.string.cancelar), null)
                .show();
    }
}
