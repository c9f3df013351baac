/*
 * Shows a summary of calls fetched from a web service for a date range. onCreateView loads the
 * branch id and a preferences helper backed by a local database, and onViewCreated builds the date
 * dialog and the header button. It then fetches the range from XmlUtils.dateString(-7) to
 * XmlUtils.dateString(0). fetchResumo is public and can be called again with other dates. It reads
 * two person ids for the branch, shows a blocking progress dialog and hands everything to
 * NetworkTask2.
 */
package app.calls;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import br.com.midemex.NetworkTask2;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.XmlUtils;

import app.ui.overlay.ActionClickListener;
import app.ui.overlay.ConfirmInvoiceListener;
import app.ui2.DateRangeDialogFragment;

import java.util.ArrayList;

public class ResumoChamadoFragment extends Fragment {

    public SharedPreferences prefs;
    public SharedPreferencesHelper dbSph;
    public DateRangeDialogFragment resumoAdapter;
    public Button headerButton;
    public EditText txtTermoBusca;
    public ProgressDialog mProgressDialog = null; //Instance of the ProgressDialog
    public final ArrayList resultList = new ArrayList();
    public String cdFilial = "";

    /**
     * Completa a string com o caractere informado, à esquerda ("E") ou à direita ("D"),
     * até atingir o tamanho desejado, e a corta nesse tamanho.
     */
    public static String padString(String inString, int count, String whtespace, String padAt) {
        while (inString.length() < count) {
            // Each pass adds one pad string on the chosen side. padString("7", 3, "0", "E") grows
            // "7" to "07" and then "007", while "D" gives "700".
            inString = (padAt.equals("E") ? whtespace : "")
                    + inString
                    + (padAt.equals("D") ? whtespace : "");
        }
        // Input already longer than count is cut down, so padString("12345", 3, "0", "E") returns
        // "123".
        return inString.substring(0, count);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // carrega config do aplicativo
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        new SharedPreferencesHelper(prefs);
        // Later reads such as getPreference(cdFilial, ...) go through this database-backed helper,
        // keyed by branch.
        dbSph = new SharedPreferencesHelper(DbSharedPreference.getHelper(getContext()).getWritableDatabase());//banco local

        // cdFilial must be set here before onViewCreated calls fetchResumo, which uses it for both
        // lookups and the request.
        cdFilial = prefs.getString("prefCdFilialAtual", "0");

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_resumo_chamado, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(false);

        DbConnector dbHelper = DbConnector.getHelper(view.getContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        txtTermoBusca = (EditText) view.findViewById(R.id.txtTermoBusca);
        txtTermoBusca.setTypeface(Typeface.MONOSPACE);

        // datas padrão do filtro
        String dtEnd = XmlUtils.dateString(0);
        String dtStart = XmlUtils.dateString(-7);

        //Abre a tela de data
        resumoAdapter = new DateRangeDialogFragment(getContext(), dtStart, dtEnd, new ConfirmInvoiceListener(6, this));

        headerButton = (Button) view.findViewById(R.id.headerButton);
        headerButton.setOnClickListener(new ActionClickListener(18, this));
        // The button text shows the same two strings that are passed to the dialog and to the
        // first fetch.
        headerButton.setText(dtStart + " - " + dtEnd);

        // primeira chamada a página
        fetchResumo(dtStart, dtEnd);
    }


    /**
     * Envia os dados para a camada de rede, efetuando uma chamada assincrona para o serviço web.
     */
    public final void fetchResumo(String dtStart, String dtEnd) {

        // Both ids default to "0" when nothing is stored for this branch. Only the second one is
        // logged below.
        String cdPessoaMotorista1 = dbSph.getPreference(cdFilial, "cdPessoaMotorista", "0");
        String cdPessoaMotorista2 = dbSph.getPreference(cdFilial, "prefCdPessoa", "0");
        Log.d("CorridaConcluida", "cdFilial:" + cdFilial);
        Log.d("CorridaConcluida", "cdPessoaMotorista:" + cdPessoaMotorista2);

        // This replaces the dialog created in onViewCreated. It is indeterminate and not
        // cancelable, so the user cannot close it while the request runs.
        this.mProgressDialog = ProgressDialog.show(
                this.getContext(),
                //title progress dialog
                this.getResources().getString(R.string.midemex_dialogo),
                //message progress dialog
                this.getResources().getString(R.string.aguarde_progresso),
                true,
                false
        );

        // The branch and person ids are passed through XmlUtils.encode, while the dates go through
        // as given. The request URL is the only argument to execute.
        new NetworkTask2(
            this,
            XmlUtils.encode(cdFilial),
            XmlUtils.encode(cdPessoaMotorista1),
            XmlUtils.encode(cdPessoaMotorista2),
                dtStart,
                dtEnd,
                1
        ).execute(new String[]{
                "http://api.transport.example/WsService/WsTerminal.asmx/ListaChamadoResumo"
        });

    }

}
