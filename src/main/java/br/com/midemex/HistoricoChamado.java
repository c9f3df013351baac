/*
 * Lists calls from TbChamado, except statuses 18 and 216, newest id first, with a status label and
 * title per row under a header view. Each row's cdChamado and status are kept in chamadoKeys at
 * the same index as its adapter row, and MultiItemClickListener in mode 0 handles clicks using
 * this activity.
 */
package br.com.midemex;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import br.com.midemex.data.DbConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoricoChamado extends Activity {
    /**
     * Holds one "cdChamado|cdStatus" entry per row, e.g. call 42 with status 5 gives "42|5".
     * ListView click positions count the header as position 0, so row i arrives at position i + 1.
     */
    public final ArrayList<String> chamadoKeys = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_chamado);

        SQLiteDatabase database = DbConnector.getHelper(HistoricoChamado.this).getReadableDatabase();
        String[] columns = {"cdChamado","nrChamado","dsTitulo","dtAtividade","cdStatus"};
        String whereClause = "cdStatus not in (18,216)";
        Cursor cursor = database.query("TbChamado", columns, whereClause, null, null, null, "id DESC");

        //LOOPING PARA CRIAR UMA LISTA OU COLLECTION DOS CHAMADOS DE ACORDO COM O RESULTADO OBTIDO DO BANCO DE DADOS
        List<Map<String, String>> listHashtag = new ArrayList<Map<String, String>>();
        this.chamadoKeys.clear();
        // On an empty result moveToFirst fails and isAfterLast is already true, so the list stays
        // empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Map<String, String> map = new HashMap<String, String>();
            String cdChamado = cursor.getString(0);
            String nrChamado = cursor.getString(1);
            String dsTitulo = cursor.getString(2);
            String dtAtividade = cursor.getString(3);
            int cdStatus = cursor.getInt(4);

            // Codes not matched by the switch below keep this nao_atendido label.
            String dsStatus = getResources().getString(R.string.nao_atendido);
            // dtAtividade shorter than 16 characters, or null, is left as stored.
            if (dtAtividade != null && dtAtividade.length() >= 16) {
                dtAtividade = AppHelpers.appendSubstring(11, 16, dtAtividade, new StringBuilder().append(dtAtividade.substring(0, 5)).append(" "));
            }

            // Numeric status codes map to string resources; an unlisted code such as 7 keeps the
            // default set above.
            switch (cdStatus) {
                case 0:
                    dsStatus = getResources().getString(R.string.chat);
                    break;
                case 22:
                    dsStatus = getResources().getString(R.string.recusado);
                    break;
                case 158:
                    dsStatus = getResources().getString(R.string.atendido);
                    break;
                case 159:
                    dsStatus = getResources().getString(R.string.multa);
                    break;
                case 3:
                    dsStatus = getResources().getString(R.string.bisavo);
                    break;
                case 35:
                    dsStatus = getResources().getString(R.string.expirado);
                    break;
                case 5:
                    dsStatus = getResources().getString(R.string.finalizado);
                    break;
                case 4:
                    dsStatus = getResources().getString(R.string.cancelado);
                    break;
            }

            map.put("nrChamado", nrChamado);
            map.put("dsTitulo", dsTitulo);
            map.put("dtAtividade", dtAtividade);
            map.put("dsStatus", dsStatus);
            listHashtag.add(map);
            // Added in the same iteration as the row map so both lists stay index-aligned.
            this.chamadoKeys.add(cdChamado+"|"+cdStatus);
            cursor.moveToNext();
        }

        cursor.close();

        //A COLLECTION É INSERIDA DENTRO DA LISTVIEW ATRAVéS DE UM ADAPTADOR
        ListView minhaLista = findViewById(R.id.listViewHistoricoChamado);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_historico_chamado_header, null);
        // Adding the header before setAdapter works on every Android version; older ones reject
        // headers added afterwards.
        minhaLista.addHeaderView(view);

        // Only dsStatus and dsTitulo are bound, to viewStatusCor and viewDsTitulo.
        SimpleAdapter adapter = new SimpleAdapter(
                HistoricoChamado.this,
                listHashtag,
                R.layout.activity_historico_chamado_item,
                new String[] {"dsStatus","dsTitulo"},
                new int[] {R.id.viewStatusCor,R.id.viewDsTitulo});
        minhaLista.setAdapter(adapter);

        minhaLista.setOnItemClickListener(new MultiItemClickListener(0, this));
    }
}
