/*
 * Shows, in a full-screen dialog, the completed rides for a date range the user picks, and opens a
 * detail dialog for a tapped ride. When the view is created it queries today's range. After that,
 * each range pick or row tap starts an AsyncTask that POSTs a small XML form body to a web
 * service, reads the reply as text, and parses it on the UI thread. The list task refills the
 * shared chamados list, which the adapter displays and the tap handler indexes by position, so a
 * tap reads rows in the order the server returned them. The detail task combines its reply with
 * chamadoSelecionado, which is set just before the task starts, and passes the built Chamado to
 * abrirDetalheCorridaConcluida.
 */
package br.com.midemex.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.adapter.ListaCorridaConcluidaAdapter;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.Classificador;
import br.com.midemex.model.TipoPdaFinal;
import br.com.midemex.util.Utils;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.w3c.dom.Element;

public class ListaCorridaConcluidaDialog extends DialogFragment {
    /**
     * Set by the one-argument constructor or, failing that, in onAttach. It is used for the
     * progress dialogs, both preference stores and the detail dialog.
     */
    Context context;
    /**
     * Replaced by each detail request. The detail task dismisses whichever instance is current
     * when it finishes.
     */
    private ProgressDialog progressDialog = null;
    Button btnFiltroData;
    /**
     * Ride whose row was tapped last. The detail task takes the ride code from here, not from the
     * server reply.
     */
    Chamado chamadoSelecionado;
    /**
     * Rows of the latest list reply, in server order. Each list task clears and refills it, so
     * adapter positions index straight into it.
     */
    List<Chamado> chamados = new ArrayList<>();
    /**
     * Built once per view, with today as both ends of the range, in UTC milliseconds.
     */
    MaterialDatePicker<Pair<Long, Long>> filtroDataPicker;
    TextView lblCorridaNaoEncontrada;
    TextView lblQtdCorrida;
    TextView lblSomaGanhos;
    ListaCorridaConcluidaAdapter listaCorridaConcluidaAdapter;
    SharedPreferences prefs;
    SharedPreferencesHelper prefsHelperDB;
    ProgressBar progressBar;
    RecyclerView rvCorridasConcluidas;

    /**
     * Keeps the given context, and onAttach will not overwrite it.
     */
    public ListaCorridaConcluidaDialog(Context context) {
        this.context = context;
    }

    /**
     * Form the framework needs when it recreates the fragment; the context then comes from
     * onAttach.
     */
    public ListaCorridaConcluidaDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills the context only when none was passed to the constructor, so an explicitly passed
        // context wins.
        if (this.context == null) {
            this.context = context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lista_corrida_concluida_dialog, container, false);
        setStyle(1, R.style.full_screen_dialog);
        // In a DialogFragment the dialog already exists when onCreateView runs, and the no-title
        // feature must be requested before the window receives its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Not shown here; getChamadoDetalhe replaces it with a dialog that is shown.
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setCancelable(false);

        // The current branch code is read from these default preferences.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Driver settings live in a database-backed store keyed by branch, separate from the
        // default preferences.
        this.prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(this.context).getWritableDatabase());

        this.lblQtdCorrida = view.findViewById(R.id.lblQtdCorrida);
        this.lblSomaGanhos = view.findViewById(R.id.lblSomaGanhos);
        this.lblCorridaNaoEncontrada = view.findViewById(R.id.lblCorridaNaoEncontrada);

        this.btnFiltroData = view.findViewById(R.id.btnFiltroData);
        this.filtroDataPicker = MaterialDatePicker.Builder.dateRangePicker()
                .setTitleText("Selecionar intervalo de corridas")
                .setSelection(Pair.create(MaterialDatePicker.todayInUtcMilliseconds(), MaterialDatePicker.todayInUtcMilliseconds()))
                .setTheme(R.style.MaterialDatePicker)
                .build();

        this.btnFiltroData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filtroDataPicker.show(getActivity().getSupportFragmentManager(), "Material_Range");
                filtroDataPicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
                    @Override
                    public void onPositiveButtonClick(Pair<Long, Long> selection) {
                        try {
                            // Both range ends are UTC-midnight milliseconds, so formatting them in
                            // UTC keeps the calendar days that were picked, whatever the device
                            // time zone.
                            Long primeiraData = filtroDataPicker.getSelection().first;
                            Long ultimaData = filtroDataPicker.getSelection().second;
                            String dataInicial = Utils.convertLongToDateString(primeiraData, TimeZone.getTimeZone("UTC"));
                            String dataFinal = Utils.convertLongToDateString(ultimaData, TimeZone.getTimeZone("UTC"));
                            btnFiltroData.setText(dataInicial + " - " + dataFinal);
                            // Each confirmed pick replaces the list with the chosen range's rides.
                            getChamadoConcluido(dataInicial, dataFinal);
                        } catch (Exception ex) {
                            // Failures are only logged, and nothing is shown to the user.
                            Log.e("CorridaConcluida", ex.getMessage());
                        }
                    }
                });
            }
        });

        this.progressBar = view.findViewById(R.id.progressBar);
        this.rvCorridasConcluidas = (RecyclerView) view.findViewById(R.id.rvCorridasConcluidas);
        // Starts empty; the list task's onPostExecute pushes chamados in through atualizarDados.
        this.listaCorridaConcluidaAdapter = new ListaCorridaConcluidaAdapter(new ArrayList<>(), new ListaCorridaConcluidaAdapter.OnItemListener() {
            @Override
            public void onItemClick(int position) {
                Log.d("CorridaConcluida", "posição clicada:" + position);
                ListaCorridaConcluidaDialog listaCorridaConcluidaDialog = ListaCorridaConcluidaDialog.this;
                // The tapped row must be stored before the detail request starts, because the
                // detail task reads chamadoSelecionado when it completes.
                listaCorridaConcluidaDialog.chamadoSelecionado = listaCorridaConcluidaDialog.chamados.get(position);
                ListaCorridaConcluidaDialog.this.getChamadoDetalhe(ListaCorridaConcluidaDialog.this.chamados.get(position).getCdChamado());
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        this.rvCorridasConcluidas.setLayoutManager(llm);
        this.rvCorridasConcluidas.setAdapter(this.listaCorridaConcluidaAdapter);

        // The first query covers today only, with the same date as start and end.
        String dataAtual = Utils.getDataAtual("dd/MM/yyyy");

        this.btnFiltroData.setText(dataAtual + " - " + dataAtual);

        getChamadoConcluido(dataAtual, dataAtual);
    }

    /**
     * Removes any earlier detail dialog, and any fragment under R.id.mapaCorridaDetalhe, in one
     * transaction. show then adds the new dialog and commits, so only one detail dialog is open at
     * a time.
     */
    void abrirDetalheCorridaConcluida(Chamado chamadoDetalhe) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("detalheCorridaConcluidaDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        Fragment itemDetalhe = getActivity().getSupportFragmentManager().findFragmentById(R.id.mapaCorridaDetalhe);
        if (itemDetalhe != null) {
            ft.remove(itemDetalhe);
        }
        DetalheCorridaConcluidaDialog detalheCorridaConcluidaDialog = new DetalheCorridaConcluidaDialog(this.context, chamadoDetalhe);
        detalheCorridaConcluidaDialog.show(ft, "detalheCorridaConcluidaDialog");
    }

    void getChamadoConcluido(String dtInicial, String dtFinal) {
        // The branch code defaults to "0" when unset, and the driver settings below are looked up
        // under that branch.
        String cdFilial = this.prefs.getString("prefCdFilialAtual", "0");
        String cdPessoaMotorista = "";
        String cdPessoaMotoristaPreferencia = this.prefsHelperDB.getPreference(cdFilial, "cdPessoaMotorista", "");
        // Falls back to the generic person id when no driver id is stored
        if (cdPessoaMotoristaPreferencia.equals("")) {
            // The fallback defaults to "0" when this key is also missing.
            cdPessoaMotorista = this.prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "0");
        } else {
            cdPessoaMotorista = cdPessoaMotoristaPreferencia;
        }
        Log.d("CorridaConcluida", "cdFilial:" + cdFilial);
        Log.d("CorridaConcluida", "cdPessoaMotorista:" + cdPessoaMotorista);
        // These placeholders stay until the list task's onPostExecute writes the real count and
        // total.
        this.lblQtdCorrida.setText("N/D");
        this.lblSomaGanhos.setText("R$ N/D");
        // Shows the progress bar while the request runs; the list task's finally block turns it
        // off.
        Utils.recycleViewProgressOn(this.progressBar, this.rvCorridasConcluidas);
        // The service URL is the task's only execute parameter, read as params[0].
        new requestChamadoConcluido(Utils.IntegerTryParse(cdFilial), 0, Utils.IntegerTryParse(cdPessoaMotorista), dtInicial, dtFinal).execute(new String[]{"https://api.example/WsService/WsTerminal.asmx/ListaChamado"});
    }

    void getChamadoDetalhe(int cdChamado) {
        // Unlike the list path, this parses the branch with Integer.parseInt, so a non-numeric
        // stored value throws here before any request is sent.
        String cdFilial = this.prefs.getString("prefCdFilialAtual", "0");
        // Indeterminate and cancelable. Cancelling only closes this dialog: the request keeps
        // running and can still open the detail.
        this.progressDialog = ProgressDialog.show(this.context, getResources().getString(R.string.textMideMexInfo), getResources().getString(R.string.textCarregando), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        new requestChamadoDetalhe(Integer.parseInt(cdFilial), cdChamado).execute(new String[]{"https://api.example/WsService/WsTerminal.asmx/DetalheChamado"});
    }

    @Override
    public int getTheme() {
        return R.style.DialogThemeFullScreen;
    }

    /**
     * Posts the branch, two person codes and the date range, then turns the reply into list rows,
     * a ride count and a summed value.
     */
    private class requestChamadoConcluido extends AsyncTask<String, Integer, String> {
        int cdFilial;
        int cdPessoaMotorista;
        int cdPessoaVeiculo;
        String dtFinal;
        String dtInicial;

        public requestChamadoConcluido(int cdFilial, int cdPessoaMotorista, int cdPessoaVeiculo, String dtInit, String dtFin) {
            this.cdFilial = cdFilial;
            this.cdPessoaMotorista = cdPessoaMotorista;
            this.cdPessoaVeiculo = cdPessoaVeiculo;
            this.dtInicial = dtInit;
            this.dtFinal = dtFin;
        }

        @Override
        protected String doInBackground(String... params) {
            String resultado = "";
            try {
                String urlServico = params[0];
                // The body is one form field, dsXML, holding raw XML. For example, branch 3 gives
                // dsXML=<data><cdFilial>3</cdFilial>, followed by the other tags and then </data>.
                String dsXML = "dsXML=<data><cdFilial>" + this.cdFilial + "</cdFilial>";
                dsXML = dsXML + "<cdPessoaMotorista>" + this.cdPessoaMotorista + "</cdPessoaMotorista>";
                dsXML = dsXML + "<cdPessoaVeiculo>" + this.cdPessoaVeiculo + "</cdPessoaVeiculo>";
                dsXML = dsXML + "<dtInicial>" + this.dtInicial + "</dtInicial>";
                dsXML = dsXML + "<dtFinal>" + this.dtFinal + "</dtFinal>";
                // Content-Length is the UTF-8 byte count of this exact body, so it stays correct
                // even when values contain multi-byte characters.
                byte[] postData = (dsXML + "</data>").getBytes(Charset.forName("UTF-8"));
                int postDataLength = postData.length;
                HttpURLConnection conn = (HttpURLConnection) new URL(urlServico).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(false);
                // Connecting and reading each give up after 15 seconds, which ends in the catch
                // below.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                // Closing the stream in try-with-resources finishes the request body before the
                // response is read.
                try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                    wr.write(postData);
                }

                conn.connect();

                try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    // Reads until end of stream. The return inside the loop still runs the finally
                    // block that disconnects.
                    while (true) {
                        String inputLine = in.readLine();
                        if (inputLine == null) {
                            return resultado;
                        }
                        resultado = resultado + inputLine + "\n";
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return resultado;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Running total of vlChamado, kept outside the try so the finally block can display it
            // even after an error.
            float somaGanhos = 0.0f;
            try {
                // Cleared first, so a failed or empty reply leaves the list empty instead of
                // showing the previous range.
                ListaCorridaConcluidaDialog.this.chamados.clear();
                if (!result.equals("")) {
                    Element root = Utils.textToXML(result);
                    // The loop expects each chamado to carry every field tag once, in order, so
                    // index i of each tag list belongs to the i-th ride. An element with no text
                    // makes item(0) null; parsing then ends in the catch, keeping the rows added
                    // so far.
                    int tamanhoChamado = root.getElementsByTagName("chamado").getLength();
                    for (int i = 0; i < tamanhoChamado; i++) {
                        String cdChamado = root.getElementsByTagName("cdChamado").item(i).getChildNodes().item(0).getNodeValue();
                        String dtChamado = root.getElementsByTagName("dtChamado").item(i).getChildNodes().item(0).getNodeValue();
                        String dsCategoria = root.getElementsByTagName("dsCategoria").item(i).getChildNodes().item(0).getNodeValue();
                        String vlChamado = root.getElementsByTagName("vlChamado").item(i).getChildNodes().item(0).getNodeValue();
                        String dsEnderecoOrigem = root.getElementsByTagName("dsEnderecoOrigem").item(i).getChildNodes().item(0).getNodeValue();
                        String dsEnderecoDestino = root.getElementsByTagName("dsEnderecoDestino").item(i).getChildNodes().item(0).getNodeValue();

                        // If Utils.FloatTryParse reads two rides as 12.5 and 30, the total is
                        // 42.5, shown below as R$ 42.50 with the default locale's separators.
                        somaGanhos += Utils.FloatTryParse(vlChamado);
                        Chamado entity = new Chamado.ChamadoBuilder().setCdChamado(Integer.parseInt(cdChamado)).setDtChamado(dtChamado).setDsCategoria(dsCategoria).setVlChamado(vlChamado).setDsLogradouroOrigem(dsEnderecoOrigem).setDsLogradouroDestino(dsEnderecoDestino).build();
                        ListaCorridaConcluidaDialog.this.chamados.add(entity);
                    }
                }
            } catch (Exception e) {
                Log.e("CorridaConcluida", e.getMessage());
            } finally {
                // Runs even after a parse error, so the progress bar always goes off and the
                // labels reflect whatever rows were parsed.
                Utils.recycleViewProgressOff(ListaCorridaConcluidaDialog.this.progressBar, ListaCorridaConcluidaDialog.this.rvCorridasConcluidas);
                ListaCorridaConcluidaDialog.this.lblSomaGanhos.setText(String.format("R$ %,.2f", new Object[]{Float.valueOf(somaGanhos)}));
                ListaCorridaConcluidaDialog.this.lblQtdCorrida.setText(Integer.toString(ListaCorridaConcluidaDialog.this.chamados.size()));
                if (ListaCorridaConcluidaDialog.this.chamados.size() == 0) {
                    // The not-found label is visible only when no row was parsed.
                    ListaCorridaConcluidaDialog.this.lblCorridaNaoEncontrada.setVisibility(View.VISIBLE);
                } else {
                    ListaCorridaConcluidaDialog.this.lblCorridaNaoEncontrada.setVisibility(View.GONE);
                }
                // Gives the shared list to the adapter, which is why tap positions index chamados
                // directly.
                ListaCorridaConcluidaDialog.this.listaCorridaConcluidaAdapter.atualizarDados(ListaCorridaConcluidaDialog.this.chamados);
            }
        }
    }

    /**
     * Posts the branch and ride code. On a status of 1 it builds a full Chamado from the reply and
     * opens the detail dialog.
     */
    private class requestChamadoDetalhe extends AsyncTask<String, Integer, String> {
        int cdChamado;
        int cdFilial;

        public requestChamadoDetalhe(int cdFilial, int cdChamado) {
            this.cdFilial = cdFilial;
            this.cdChamado = cdChamado;
        }

        @Override
        protected String doInBackground(String... params) {
            String resultado = "";
            try {
                String urlServico = params[0];
                String dsXML = "dsXML=<data><cdFilial>" + this.cdFilial + "</cdFilial>";
                dsXML = dsXML + "<cdChamado>" + this.cdChamado + "</cdChamado>";
                byte[] postData = (dsXML + "</data>").getBytes(Charset.forName("UTF-8"));
                int postDataLength = postData.length;

                HttpURLConnection conn = (HttpURLConnection) new URL(urlServico).openConnection();

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                conn.setDoOutput(false);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                    wr.write(postData);
                }

                conn.connect();

                try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    while (true) {
                        String inputLine = in.readLine();
                        if (inputLine == null) {
                            break;
                        }
                        resultado = resultado + inputLine + "\n";
                    }
                } finally {
                    conn.disconnect();
                }
                // Reached once the loop hits end of stream; on any exception the partial text is
                // returned instead.
                return resultado;
            } catch (Exception e) {
                System.out.println(e.getMessage());
                return resultado;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty reply skips parsing, and the finally block still closes the progress
                // dialog.
                if (!result.equals("")) {
                    Element root = Utils.textToXML(result);
                    // Only the first status element's text counts; any value other than 1 opens
                    // nothing.
                    String status = root.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                    int tamanhoDespesa = root.getElementsByTagName("despesa").getLength();
                    int tamanhoChamado = root.getElementsByTagName("chamado").getLength();

                    String dsEnderecoOrigem = "";
                    String dsEnderecoDestino = "";
                    String LatLngOrigem = "";
                    String LatLngDestino = "";
                    String dsCategoria = "";
                    String vlChamado = "";

                    String nrKM = "";
                    String nrChamado = "";

                    List<Classificador> listaClassificador = new ArrayList<>();


                    if (status.equals("1")) {
                        // Ride fields are read only when a chamado element exists; otherwise they
                        // stay empty strings in the built Chamado.
                        if (tamanhoChamado > 0) {
                            nrChamado = root.getElementsByTagName("nrChamado").item(0).getChildNodes().item(0).getNodeValue();
                            dsEnderecoOrigem = root.getElementsByTagName("dsEnderecoOrigem").item(0).getChildNodes().item(0).getNodeValue();
                            // Joined as latitude, a comma, then longitude. For example, -23.5 and
                            // -46.6 give -23.5,-46.6.
                            LatLngOrigem = root.getElementsByTagName("nrLatOrigem").item(0).getChildNodes().item(0).getNodeValue() + "," + root.getElementsByTagName("nrLngOrigem").item(0).getChildNodes().item(0).getNodeValue();
                            dsEnderecoDestino = root.getElementsByTagName("dsEnderecoDestino").item(0).getChildNodes().item(0).getNodeValue();
                            LatLngDestino = root.getElementsByTagName("nrLatDestino").item(0).getChildNodes().item(0).getNodeValue() + "," + root.getElementsByTagName("nrLngDestino").item(0).getChildNodes().item(0).getNodeValue();

                            dsCategoria = root.getElementsByTagName("dsCategoria").item(0).getChildNodes().item(0).getNodeValue();
                            vlChamado = root.getElementsByTagName("vlChamado").item(0).getChildNodes().item(0).getNodeValue();

                            nrKM = root.getElementsByTagName("nrKM").item(0).getChildNodes().item(0).getNodeValue();

                            // Always adds 20 classifiers, for suffixes 0 to 19. A missing or empty
                            // dsLabelClassificadorN or dsClassificadorN tag yields an empty
                            // string, so absent slots still appear as entries.
                            for (int i = 0; i < 20; i++) {
                                String dsLabelClassificador = "";
                                String dsClassificador = "";

                                if (root.getElementsByTagName("dsLabelClassificador" + Integer.toString(i)) != null && root.getElementsByTagName("dsLabelClassificador" + Integer.toString(i)).getLength() > 0) {
                                    if (root.getElementsByTagName("dsLabelClassificador" + Integer.toString(i)).item(0).getChildNodes().getLength() > 0) {
                                        dsLabelClassificador = root.getElementsByTagName("dsLabelClassificador" + Integer.toString(i)).item(0).getChildNodes().item(0).getNodeValue();
                                    }
                                }

                                if (root.getElementsByTagName("dsClassificador" + Integer.toString(i)) != null && root.getElementsByTagName("dsClassificador" + Integer.toString(i)).getLength() > 0) {
                                    if (root.getElementsByTagName("dsClassificador" + Integer.toString(i)).item(0).getChildNodes().getLength() > 0) {
                                        dsClassificador = root.getElementsByTagName("dsClassificador" + Integer.toString(i)).item(0).getChildNodes().item(0).getNodeValue();
                                    }
                                }

                                listaClassificador.add(new Classificador.ClassificadorBuilder().setIdClassificador(dsLabelClassificador).setDsClassificador(dsClassificador).build());
                            }
                        }

                        String cdTipoPDAFinal = "";
                        String dsTipoPDAFinal = "";
                        String dsConteudo = "";

                        List<TipoPdaFinal> listaTipoPdaFinal = new ArrayList<>();
                        // One TipoPdaFinal per despesa element, taking the i-th occurrence of each
                        // field tag. If a tag list is shorter than the despesa count, item(i) is
                        // null, the catch runs and no detail opens.
                        for (int i = 0; i < tamanhoDespesa; i++) {
                            // Reset on every pass, so an absent field does not carry over the
                            // previous expense's value.
                            cdTipoPDAFinal = "";
                            dsTipoPDAFinal = "";
                            dsConteudo = "";

                            if (root.getElementsByTagName("cdTipoPDAFinal") != null && root.getElementsByTagName("cdTipoPDAFinal").getLength() > 0) {
                                if (root.getElementsByTagName("cdTipoPDAFinal").item(i).getChildNodes().getLength() > 0) {
                                    if (root.getElementsByTagName("cdTipoPDAFinal").item(i).getChildNodes().item(0) != null) {
                                        cdTipoPDAFinal = root.getElementsByTagName("cdTipoPDAFinal").item(i).getChildNodes().item(0).getNodeValue();
                                    }
                                }
                            }

                            if (root.getElementsByTagName("dsTipoPDAFinal") != null && root.getElementsByTagName("dsTipoPDAFinal").getLength() > 0) {
                                if (root.getElementsByTagName("dsTipoPDAFinal").item(i).getChildNodes().getLength() > 0) {
                                    if (root.getElementsByTagName("dsTipoPDAFinal").item(i).getChildNodes().item(0) != null) {
                                        dsTipoPDAFinal = root.getElementsByTagName("dsTipoPDAFinal").item(i).getChildNodes().item(0).getNodeValue();
                                    }
                                }
                            }

                            if (root.getElementsByTagName("dsConteudo") != null && root.getElementsByTagName("dsConteudo").getLength() > 0) {
                                if (root.getElementsByTagName("dsConteudo").item(i).getChildNodes().getLength() > 0) {
                                    if (root.getElementsByTagName("dsConteudo").item(i).getChildNodes().item(0) != null) {
                                        dsConteudo = root.getElementsByTagName("dsConteudo").item(i).getChildNodes().item(0).getNodeValue();
                                    }
                                }
                            }

                            TipoPdaFinal.TipoPdaFinalBuilder tipoPdaFinalBuilder = new TipoPdaFinal.TipoPdaFinalBuilder();
                            // The code text goes through Utils.IntegerTryParse, even when it
                            // stayed empty.
                            tipoPdaFinalBuilder.setCdTipoPDAFinal(Utils.IntegerTryParse(cdTipoPDAFinal));
                            tipoPdaFinalBuilder.setDsTipoPDAFinal(dsTipoPDAFinal);
                            tipoPdaFinalBuilder.setDsConteudo(dsConteudo);

                            //Add que cada despesa extra retornado
                            listaTipoPdaFinal.add(tipoPdaFinalBuilder.build());
                        }

                        Chamado.ChamadoBuilder chamadoBuilder = new Chamado.ChamadoBuilder();
                        // The ride code comes from the tapped row, not the reply, so
                        // chamadoSelecionado must be set before this task starts.
                        chamadoBuilder.setCdChamado(chamadoSelecionado.getCdChamado());
                        chamadoBuilder.setNrChamado(nrChamado);
                        chamadoBuilder.setDsCategoria(dsCategoria);
                        chamadoBuilder.setVlChamado(vlChamado);
                        chamadoBuilder.setDsLogradouroOrigem(dsEnderecoOrigem);
                        chamadoBuilder.setDsLogradouroDestino(dsEnderecoDestino);
                        chamadoBuilder.setNrKM(nrKM);
                        chamadoBuilder.setClassificadores(listaClassificador);
                        chamadoBuilder.setNrLatLngOrigem(LatLngOrigem);
                        chamadoBuilder.setNrLatLngDestino(LatLngDestino);
                        chamadoBuilder.setTiposPdaFinal(listaTipoPdaFinal);
                        Chamado chamado = chamadoBuilder.build();

                        // Reached only with status 1 and no exception during parsing.
                        abrirDetalheCorridaConcluida(chamado);
                    }
                }
            } catch (Exception e) {
                Log.e("CorridaConcluida", e.getMessage());
            } finally {
                // Dismisses the progress dialog in every outcome, including exceptions and a
                // status other than 1.
                progressDialog.dismiss();
            }
        }
    }
}
