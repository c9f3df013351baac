/*
 * Shows a text report of the driver's completed calls over a date range, grouped by day with a
 * total for each day. On view creation the range defaults to the last seven days up to today. Both
 * the initial load and confirming the DateRangePicker go through getChamadoResumo, which reads the
 * driver and vehicle codes stored for the current branch, shows a blocking progress dialog and
 * starts requestChamadoResumo. That task posts the filter as an XML form field on a background
 * thread. onPostExecute then parses the reply, renders fixed-width lines into the monospace text
 * box and dismisses the dialog.
 */
package br.com.midemex.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.dialog.DateRangePicker;
import br.com.midemex.model.Chamado;
import br.com.midemex.util.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

public class HistoricoChamadoAgrupadoFragment extends Fragment {

    /**
     * Each getChamadoResumo call replaces this with the dialog returned by ProgressDialog.show;
     * onPostExecute dismisses whichever dialog the field holds when the task ends.
     */
    private ProgressDialog progressDialog = null;

    SharedPreferences prefs;
    SharedPreferencesHelper prefsHelper;
    SharedPreferencesHelper prefsHelperDB;

    SQLiteDatabase db;

    DateRangePicker dateRangePicker;
    EditText textContent;
    Button btnFiltroData;

    List<Chamado> chamados = new ArrayList<Chamado>();

    /**
     * Branch code read from default preferences in onCreateView, "0" when unset. It is the key
     * prefsHelperDB uses to look up the driver and vehicle codes, and it is sent to the server as
     * cdFilial.
     */
    String cdFilial = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        this.prefsHelper = new SharedPreferencesHelper(prefs);
        // This second helper is backed by the DbSharedPreference database instead of
        // SharedPreferences, and it stores its values under a branch code.
        this.prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(this.getContext()).getWritableDatabase());

        this.cdFilial = prefs.getString("prefCdFilialAtual", "0");

        return inflater.inflate(R.layout.lt_chamadoagrupamento, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressDialog = new ProgressDialog(this.getContext());
        progressDialog.setCancelable(false);

        db = DbConnector.getHelper(view.getContext()).getReadableDatabase();

        textContent = (EditText)view.findViewById(R.id.text_content);
        // The monospace typeface is what makes the columns padded by completaTexto line up on
        // screen.
        textContent.setTypeface(Typeface.MONOSPACE);

        String endDate = Utils.getDataAtual("dd/MM/yyyy");
        // The default range runs from seven days back to today, both as dd/MM/yyyy, which is the
        // same string format passed to the server.
        String initDate = Utils.getDataAtual(-7, "dd/MM/yyyy");

        iniciarDatePicker(initDate, endDate);

        btnFiltroData = (Button) view.findViewById(R.id.btnFiltroData);

        btnFiltroData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is rebuilt from its last chosen dates before it is shown, so
                // reopening it starts from the current filter.
                if(dateRangePicker != null)
                    iniciarDatePicker(dateRangePicker.getDataInicial(), dateRangePicker.getDataFinal());
                dateRangePicker.show(getChildFragmentManager(), DateRangePicker.TAG);
            }
        });

        btnFiltroData.setText(initDate + " - " + endDate);

        getChamadoResumo(initDate, endDate);
    }

    /**
     * Pads texto with adicionado on the left ("E") or right ("D") until it is at least tamanho
     * long, then cuts it to exactly tamanho from the start, so longer text loses its right end.
     * For example ("7","0",2,"E") gives "07" and ("Cartao de credito"," ",7,"D") gives "Cartao ".
     * When texto is shorter than tamanho, lado must be "E" or "D" and adicionado must be
     * non-empty, or msg never grows.
     */
    public String completaTexto(String texto, String adicionado, int tamanho, String lado)
    {
        String msg = texto;

        while (msg.length() < tamanho) {
            msg = ((lado.equals("E") ? adicionado : "") + msg + (lado.equals("D") ? adicionado : ""));
        }

        return msg.substring(0,tamanho);
    }

    /**
     * Each call replaces the picker. Its confirm listener copies the chosen range onto the filter
     * button label and reloads the report with those dates.
     */
    void iniciarDatePicker(String initDate, String endDate)
    {
        dateRangePicker = new DateRangePicker(this.getContext(), initDate, endDate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                btnFiltroData.setText(dateRangePicker.getDataInicial() + " - " + dateRangePicker.getDataFinal());
                getChamadoResumo(dateRangePicker.getDataInicial(), dateRangePicker.getDataFinal());
            }
        });
    }

    void getChamadoResumo(String initDate, String endDate)
    {
        // Per-branch codes from the database-backed preferences, "0" when absent. They are
        // converted with Utils.IntegerTryParse before being handed to the task.
        String cdPessoaMotoristaDB = this.prefsHelperDB.getPreference(this.cdFilial, "cdPessoaMotorista", "0");
        String cdPessoaVeiculoDB = this.prefsHelperDB.getPreference(this.cdFilial, "prefCdPessoa", "0");

        Log.d("CorridaConcluida", "cdFilial:" + cdFilial);
        Log.d("CorridaConcluida", "cdPessoaMotorista:" + cdPessoaVeiculoDB);

        // The last two arguments make the dialog indeterminate and not cancelable, so the screen
        // stays blocked until onPostExecute dismisses it.
        this.progressDialog = ProgressDialog.show(
                this.getContext(),
                this.getResources().getString(R.string.textMideMexInfo),
                this.getResources().getString(R.string.textCarregandoPorFavorAguarde),
                true,
                false
        );

        // A new task instance is needed for every request because an AsyncTask can be executed
        // only once.
        new requestChamadoResumo(
                Utils.IntegerTryParse(cdFilial),
                Utils.IntegerTryParse(cdPessoaMotoristaDB),
                Utils.IntegerTryParse(cdPessoaVeiculoDB),
                initDate,
                endDate
        ).execute("http://api.dispatch.example/WsService/WsTerminal.asmx/ListaChamadoResumo");
    }

    /**
     * Copies the filter values at construction, so the background thread does not read fragment
     * fields. doInBackground returns the raw response body, one "\n" per line.
     */
    private class requestChamadoResumo extends AsyncTask<String, Integer, String> {

        int cdFilial;
        int cdPessoaMotorista;
        int cdPessoaVeiculo;
        String dtInicial;
        String dtFinal;

        public requestChamadoResumo(
                int cdFilial,
                int cdPessoaMotorista,
                int cdPessoaVeiculo,
                String dtInicial,
                String dtFinal
        ) {
            this.cdFilial = cdFilial;
            this.cdPessoaMotorista = cdPessoaMotorista;
            this.cdPessoaVeiculo = cdPessoaVeiculo;
            this.dtInicial = dtInicial;
            this.dtFinal = dtFinal;
        }

        @Override
        protected String doInBackground(String... params) {

            String response = "";

            try {
                String stringUrl = params[0];

                // The body is the single form field dsXML, and the XML built below is appended to
                // it as is; the dates keep their dd/MM/yyyy form.
                String data = "dsXML=";

                data += "<data>";
                data += "<cdFilial>" + this.cdFilial + "</cdFilial>";
                data += "<cdPessoaMotorista>" + this.cdPessoaMotorista + "</cdPessoaMotorista>";
                data += "<cdPessoaVeiculo>" + this.cdPessoaVeiculo + "</cdPessoaVeiculo>";
                data += "<dtInicial>" + this.dtInicial + "</dtInicial>";
                data += "<dtFinal>" + this.dtFinal + "</dtFinal>";
                data += "</data>";

                // The length is counted in UTF-8 bytes, so Content-Length matches the bytes
                // actually written.
                byte[] postData = data.getBytes(Charset.forName("UTF-8"));
                int postDataLength = postData.length;

                URL url = new URL(stringUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(false);

                //Timeout de conexão em 15 segundos
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                try {
                    try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream()))
                    {
                        wr.write(postData);
                    }

                    conn.connect();

                    // readLine drops line endings, so "\n" is re-added after each line and the
                    // collected reply ends with one trailing newline.
                    try (BufferedReader through = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {

                        String resposeLine;

                        while ((resposeLine = through.readLine()) != null) {
                            response += resposeLine + "\n";
                        }
                    }
                } finally {
                    // The connection is released whether reading succeeds or throws; an exception
                    // then falls through to the outer catch.
                    conn.disconnect();
                }

            } catch (Exception e) {
                // Any failure returns "".
                response = "";
                System.out.println(e.getMessage());
            }
            return response;
        }

        /**
         * Runs on the main thread. The text box is cleared first, so an empty reply leaves it
         * blank. The reply must hold, for every chamado element, the nrChamado, dsFormaPagamento,
         * vlChamado and dtChamado tags. Rows of one day must be consecutive, because a new day
         * block starts whenever dtChamado differs from the previous row.
         */
        @Override
        protected void onPostExecute(String responseServer) {

            try {

                chamados.clear();
                textContent.setText("");
                if (!responseServer.equals("")) {
                    Element xmlData = Utils.textToXML(responseServer);

                    String nrChamado = "";
                    String valor = "";
                    int i = 0;

                    String dtChamado = "";
                    String dtChamadoAntt = "";

                    String textPrint = "";
                    String formaPagamento = "";
                    String nrChamadoPadL = "";
                    int width = 0;

                    Float sum = 0F;
                    int nrTotalLinha = 0;

                    // The row count comes from the chamado elements, and each field list is read
                    // at the same index i.
                    int nroChamados = xmlData.getElementsByTagName("chamado").getLength();

                    // The currency format follows the device's default locale, which decides the
                    // symbol and separators placed inside the 12-character column.
                    NumberFormat formatter = NumberFormat.getCurrencyInstance();

                    while (i < nroChamados) {

                        nrChamado = xmlData.getElementsByTagName("nrChamado").item(i).getChildNodes().item(0).getNodeValue();
                        formaPagamento = xmlData.getElementsByTagName("dsFormaPagamento").item(i).getChildNodes().item(0).getNodeValue();

                        valor = xmlData.getElementsByTagName("vlChamado").item(i).getChildNodes().item(0).getNodeValue();
                        dtChamado = xmlData.getElementsByTagName("dtChamado").item(i).getChildNodes().item(0).getNodeValue();

                        // The first row only opens a date heading. Each later change of date first
                        // closes the previous day with a separator and its total line, then opens
                        // the new heading and resets both accumulators. For example, rows dated A,
                        // A, B give heading A, two rows, A's total, then heading B and one row.
                        if(!dtChamado.equals(dtChamadoAntt))
                        {
                            if(textPrint.equals(""))
                            {
                                textPrint += "\n" + dtChamado;
                            }
                            else
                            {
                                width = 12;
                                String vlTotalFormatado = completaTexto(formatter.format(sum), " ", width, "E");

                                width = 2;
                                // The day count is zero-padded to two characters and cut to two,
                                // so 3 becomes "03" and 123 becomes "12".
                                String nrTotalChamado = completaTexto(String.valueOf(nrTotalLinha), "0", width, "E");

                                textPrint += "\n----------------------";
                                textPrint += "\n" + nrTotalChamado + "  " + getResources().getString(R.string.textTotal) + ":" + vlTotalFormatado + "\n";
                                textPrint += "\n" + dtChamado;

                                sum = 0f;
                                nrTotalLinha = 0;
                            }
                        }

                        dtChamadoAntt = dtChamado;
                        float vlChamado = Utils.FloatTryParse(valor);
                        nrChamadoPadL = String.valueOf(nrChamado);

                        sum += vlChamado;
                        // This adds the parsed nrChamado value, not 1, so the day line shows the
                        // sum of those values.
                        nrTotalLinha += Utils.IntegerTryParse(nrChamado);

                        String vlFormatado = formatter.format(vlChamado);

                        width = 7;
                        // Each row is the number zero-padded to 2, a space, the payment form
                        // padded or cut to 7, then the value right-aligned in 12. For example "5",
                        // "Cartao" and an 8-character value give "05", "Cartao " and the value
                        // with 4 leading spaces.
                        formaPagamento = completaTexto(formaPagamento, " ", width, "D");

                        width = 12;
                        vlFormatado = completaTexto(vlFormatado, " ", width, "E");


                        width = 2;
                        nrChamadoPadL = completaTexto(nrChamadoPadL, "0", width, "E");

                        textPrint += "\n"
                                + nrChamadoPadL + " "
                                + formaPagamento
                                + vlFormatado;

                        // Total of the current day is shown only, not kept in the accumulated text
                        String textExibido = textPrint;
                        if(!textPrint.equals("")) {
                            width = 12;
                            String vlTotalFormatado = completaTexto(formatter.format(sum), " ", width, "E");

                            width = 2;
                            String nrTotalChamado = completaTexto(String.valueOf(nrTotalLinha), "0", width, "E");

                            textExibido += "\n----------------------";
                            textExibido += "\n" + nrTotalChamado + "  " + getResources().getString(R.string.textTotal) + ":" + vlTotalFormatado + "\n";
                        }

                        // The box is rewritten after every row, so once the loop ends it shows all
                        // rows plus the running total of the last day.
                        textContent.setText(textExibido);
                        i++;
                    }
                }
            } catch (Exception e) {
                Log.e("CorridaResumo", e.getMessage());
            } finally {
                // Dismissing in finally closes the blocking dialog even after an empty reply or a
                // parsing error.
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }
}
