/*
 * Produces a plain-text report of finished calls (status 5 with a payment code), grouped by
 * scheduled day. Each payment code gets one line with its call count and summed value, and each
 * day ends with a dashed total. SQL does the grouping and sorting; the loop only watches for the
 * day to change, closing the previous day's block before starting the next, and pad lines columns
 * up under the monospace font.
 */
package br.com.midemex;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.EditText;

import br.com.midemex.data.DbConnector;

import java.text.NumberFormat;

public class HistoricoChamadoAgrupado extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_chamado_agrupado);

        EditText viewLista = findViewById(R.id.viewLista);
        viewLista.setTypeface(Typeface.MONOSPACE);
        SQLiteDatabase database = DbConnector.getHelper(HistoricoChamadoAgrupado.this).getReadableDatabase();
        // dtAgendamento is formatted day-first for display, while nrAgendamento, an integer of
        // year, month and day digits, gives chronological order, which sorting the day-first text
        // would not.
        Cursor cursor = database.rawQuery( "SELECT dsCodigoPagamento,dtAgendamento,sum(vlChamado) vlChamado,count(*) nrChamado " +
                " FROM (SELECT dsCodigoPagamento,strftime('%d/%m/%Y', dtAgendamento) as dtAgendamento," +
                "CAST(strftime('%Y%m%d', dtAgendamento) as INTEGER) nrAgendamento,CAST(vlChamado as decimal) as vlChamado " +
                "FROM TbChamado where cdStatus = 5 and dsCodigoPagamento is not null) AS a " +
                " GROUP BY dsCodigoPagamento,dtAgendamento,nrAgendamento " +
                " ORDER BY nrAgendamento,dsCodigoPagamento ASC ",null);

        cursor.moveToFirst();
        // vlTotal and incrementoTotal hold the running sum and call count of the current day and
        // are reset when the day changes.
        Float vlChamado, vlTotal = 0F;
        String dtAgendamento = "", dtAnterior = "", dsCodPag, nrChamado, nrTotal = "", texto = "";
        NumberFormat format = NumberFormat.getCurrencyInstance();
        int incrementoTotal = 0;
        while (!cursor.isAfterLast()) {
            dtAgendamento = cursor.getString(1);
            if(!dtAgendamento.equals(dtAnterior)) {
                dtAnterior = dtAgendamento;
                // Only the first day starts without a preceding total block.
                if(texto.equals("")) {
                    texto += "\n"+dtAgendamento;
                } else {
                    String line = "";
                    for (int i = 0; i < 20; i++){
                        line +="-";
                    }
                    dsCodPag = pad(format.format(vlTotal), 10, " ", "E");
                    nrTotal = pad(String.valueOf(incrementoTotal), 2, "0", "E");
                    texto +="\n"+line+"\n"+nrTotal+"  "+getResources().getString(R.string.total)+":"+dsCodPag+"\n\n";
                    texto += dtAgendamento;
                    vlTotal = 0F;
                    incrementoTotal = 0;
                }
            }
            dsCodPag = cursor.getString(0);
            vlChamado = cursor.getFloat(2);
            nrChamado = String.valueOf(cursor.getInt(3));
            incrementoTotal += Integer.parseInt(nrChamado);
            vlTotal = vlTotal + vlChamado;
            String vlFormatado = pad(format.format(vlChamado), 10, " ", "E");
            // Counts above 99 keep only their first two digits, so 123 shows as "12", and payment
            // codes are cut or space-filled on the right to 7 characters.
            nrChamado = pad(nrChamado, 2, "0", "E");
            dsCodPag = pad(dsCodPag, 7, " ", "D");
            texto +="\n"+nrChamado+" "+dsCodPag+vlFormatado;
            cursor.moveToNext();
        }

        // After the loop the last day's total is still pending; an empty result skips it and shows
        // empty text.
        if(!texto.equals("")) {
            String line = "";
            for (int i = 0; i < 20; i++){
                line +="-";
            }
            dsCodPag = pad(format.format(vlTotal), 10, " ", "E");
            nrTotal = pad(String.valueOf(incrementoTotal), 2, "0", "E");
            texto +="\n"+line+"\n"+nrTotal+"  "+getResources().getString(R.string.total)+":"+dsCodPag+"\n";
        }

        viewLista.setText(texto);
        cursor.close();
    }

    /**
     * Pads with cStr on the left for "E" or on the right for "D" until size is reached, then cuts
     * to size. pad("7", 2, "0", "E") gives "07", and a 12-character currency string with size 10
     * keeps its first 10.
     */
    public static String pad(String str, int size, String cStr, String dStr) {
        while (str.length() < size)
            str = (dStr.equals("E")?cStr:"") + str + (dStr.equals("D")?cStr:"");
        return str.substring(0, size);
    }
}
