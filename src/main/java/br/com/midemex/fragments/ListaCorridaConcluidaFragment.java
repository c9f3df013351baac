/*
 * Shows a driver's completed rides for the current branch over a date range, with a ride count and
 * earnings total above a paged list. onViewCreated starts with the last seven days and fires two
 * background POSTs: one fetches a window of rides into the adapter, the other fetches the count
 * and sum for the labels. Scrolling near the end shows a button that requests the next window; the
 * paging counters and the loading and more-items flags are fragment fields shared between the UI
 * thread and those tasks. Picking a new range resets the counters, clears the list and reloads
 * both parts. Tapping a row fetches that ride's detail, builds a full Chamado and opens it in a
 * dialog.
 */
package br.com.midemex.fragments;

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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.adapter.ListaCorridaConcluidaAdapter;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.dialog.DateRangePicker;
import br.com.midemex.dialog.DetalheCorridaConcluidaDialog;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.Classificador;
import br.com.midemex.model.FormaPagamento;
import br.com.midemex.model.TipoPdaFinal;
import br.com.midemex.util.Utils;
import br.com.midemex.util.XmlTagUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListaCorridaConcluidaFragment extends Fragment {

    TextView lblQtdCorrida;
    TextView lblSomaGanhos;
    TextView lblCorridaNaoEncontrada;

    RecyclerView rvCorridasConcluidas;
    ProgressBar progressBar;
    Button btnMostrarMais;
    Button btnFiltroData;
    /**
     * Branch code read from preferences in onCreateView; it is also the scope key for the driver
     * and vehicle lookups in prefsHelperDB, so those reads depend on it being loaded first.
     */
    String cdFilial = "";
    Context context;
    DateRangePicker dateRangePicker;
    SharedPreferences prefs;

    ListaCorridaConcluidaAdapter listaCorridaConcluidaAdapter;
    /**
     * Row last tapped; requestChamadoDetalhe later copies its cdChamado into the detail object, so
     * it must still hold the tapped ride when that task finishes.
     */
    Chamado chamadoSelecionado;

    SharedPreferencesHelper prefsHelperDB;

    /**
     * Window bounds sent as nrInicial and nrFinal with each list request; after a non-empty page
     * both move forward by qtdItensPag, e.g. 0–10 becomes 10–20.
     */
    int nrInicial = 0;
    int qtdItensPag = 10;
    int nrFinal = qtdItensPag;
    /**
     * True while a list request is in flight, so the scroll listener never offers the load-more
     * button during a fetch.
     */
    private boolean loadingLista = false;
    /**
     * Becomes false when a page comes back empty, which hides the load-more button and, with an
     * empty adapter, shows the not-found label.
     */
    private boolean temMaisItens = true;
    /**
     * Most recent list task; onPostExecute compares itself against this so that only the latest
     * request's results are applied.
     */
    private AsyncTask<String, Integer, String> requisicaoListaAtual;

    /**
     * Replaced in getChamadoDetalhe by a cancelable loading dialog, and dismissed when the detail
     * task finishes.
     */
    private ProgressDialog progressDialog = null;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Preferences and the database-backed helper are set up here, before onViewCreated,
        // because every request method reads cdFilial and the driver and vehicle codes through
        // them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(getContext()).getWritableDatabase());
        // Falls back to "0" when no branch has been saved.
        cdFilial = prefs.getString("prefCdFilialAtual", "0");

        // Inflated without attaching to the container; the fragment manager adds the view itself.
        return inflater.inflate(R.layout.lista_corrida_concluida_dialog, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for building the progress dialogs, the date picker and the detail dialog, which are
        // all created after this point.
        context = view.getContext();

        String formatoData = "dd/MM/yyyy";
        // The default range ends today and starts seven days earlier, both in dd/MM/yyyy, the same
        // format shown on the filter button and sent to the server.
        String dttFinal = Utils.getDataAtual(formatoData);
        String dttInicio = Utils.getDataAtual(-7, formatoData); //O menos indica a subtração como uma semana atrás


        // Non-cancelable placeholder so progressDialog is never null before the first detail
        // request replaces it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        lblQtdCorrida = (TextView) view.findViewById(R.id.lblQtdCorrida);
        lblSomaGanhos = (TextView) view.findViewById(R.id.lblSomaGanhos);
        lblCorridaNaoEncontrada = (TextView) view.findViewById(R.id.lblCorridaNaoEncontrada);
        btnMostrarMais = (Button) view.findViewById(R.id.btnMostrarMais);

        btnFiltroData = view.findViewById(R.id.btnFiltroData);
        // Builds a fresh picker seeded with the range last chosen, so the dialog opens on the
        // dates currently applied rather than the initial week.
        btnFiltroData.setOnClickListener(v -> {

            if (dateRangePicker != null) {
                iniciarDatePicker(dateRangePicker.getDataInicial(), dateRangePicker.getDataFinal());
            }

            dateRangePicker.show(getChildFragmentManager(), DateRangePicker.TAG);
        });

        btnFiltroData.setText(dttInicio + " - " + dttFinal);

        // Requests the next window for the same range; the counters already point past the rows
        // loaded, so results are appended instead of replacing the list.
        btnMostrarMais.setOnClickListener(v -> {

            getChamadoConcluido(dateRangePicker.getDataInicial(), dateRangePicker.getDataFinal());

        });



        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        rvCorridasConcluidas = (RecyclerView) view.findViewById(R.id.rvCorridasConcluidas);
        // The click callback keeps the tapped Chamado in chamadoSelecionado and starts the detail
        // request with its code and situation.
        listaCorridaConcluidaAdapter = new ListaCorridaConcluidaAdapter(new ArrayList<>(), position -> {
            Log.d("CorridaConcluida", "posição clicada:" + position);
            chamadoSelecionado = listaCorridaConcluidaAdapter.getItem(position);

            getChamadoDetalhe(chamadoSelecionado.getCdChamado(),
                    chamadoSelecionado.getStSituacao());
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCorridasConcluidas.setLayoutManager(layoutManager);
        rvCorridasConcluidas.setAdapter(listaCorridaConcluidaAdapter);
        // Hides the load-more button whenever the list scrolls up or stays still, and only offers
        // it while scrolling down.
        rvCorridasConcluidas.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy <= 0) {
                    toggleMostrarMais(false);
                    return;
                }

                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Shown when nothing is loading, more rows may exist and the last visible row is
                // within three of the end; with 10 rows, reaching position 7 gives 7 >= 10 - 3, so
                // the button appears.
                toggleMostrarMais(!loadingLista && temMaisItens && lastVisibleItem >= totalItemCount - 3);
            }
        });

        // The picker must exist before the first requests, since the load-more button reads its
        // dates.
        iniciarDatePicker(dttInicio, dttFinal);

        // List and statistics load on separate tasks, so either may finish first.
        getChamadoConcluido(dttInicio, dttFinal);
        getEstatisticasChamadoConcluido(dttInicio, dttFinal);

    }

    /**
     * Single place that switches the load-more button between visible and gone, used by the scroll
     * listener, the request start and the request result.
     */
    void toggleMostrarMais(boolean mostrar) {
        btnMostrarMais.setVisibility(mostrar ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the detail dialog in one parent-manager transaction that first removes any earlier
     * dialog with the same tag and any fragment already registered under the detail map id, so at
     * most one detail view is present.
     */
    void abrirDetalheCorridaConcluida(Chamado chamado) {

        FragmentTransaction transaction = getParentFragmentManager()
                .beginTransaction();

        Fragment fragmentoAntigo = getParentFragmentManager()
                .findFragmentByTag("detalheCorridaConcluidaDialog");
        if (fragmentoAntigo != null) {
            transaction.remove(fragmentoAntigo);
        }

        Fragment mapaDetalhe = getParentFragmentManager()
                .findFragmentById(R.id.mapaCorridaDetalhe);
        if (mapaDetalhe != null) {
            transaction.remove(mapaDetalhe);
        }

        DetalheCorridaConcluidaDialog detalheCorridaConcluidaDialog = new DetalheCorridaConcluidaDialog(
                context,
                chamado);

        // show with a transaction adds the dialog under its tag and commits the pending removals
        // together with it.
        detalheCorridaConcluidaDialog.show(transaction, "detalheCorridaConcluidaDialog");

    }

    /**
     * Starts a list request for the current paging window; callers that need a fresh list must
     * reset nrInicial, nrFinal and the adapter before calling it, as the picker callback does.
     */
    void getChamadoConcluido(String dataInicial, String dataFinal) {

        lblCorridaNaoEncontrada.setVisibility(View.GONE);

        // Driver and vehicle codes are stored per branch and default to "0"; IntegerTryParse turns
        // them and the branch into ints for the request body.
        String cdPessoaMotorista = prefsHelperDB.getPreference(cdFilial, "cdPessoaMotorista", "0");
        String cdPessoaVeiculo = prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "0");
        Utils.recycleViewProgressOn(progressBar, rvCorridasConcluidas);
        // Set before the task starts and cleared in its onPostExecute, so the load-more button
        // stays hidden for the whole round trip.
        loadingLista = true;
        toggleMostrarMais(false);

        // Stored so that a later call supersedes this task: when both finish, only the newer one
        // updates the list.
        requisicaoListaAtual = new requestChamadoConcluido(Utils.IntegerTryParse(cdFilial),
                Utils.IntegerTryParse(cdPessoaMotorista),
                Utils.IntegerTryParse(cdPessoaVeiculo),
                dataInicial,
                dataFinal).execute("https://api.frota.example/WsServico/WsTerminal.asmx/ListaChamado");

    }

    /**
     * Fetches totals for the range independently of paging; the labels show N/D until the task
     * writes either real values or the defaults.
     */
    void getEstatisticasChamadoConcluido(String dataInicial, String dataFinal) {

        String cdPessoaMotorista = prefsHelperDB.getPreference(cdFilial, "cdPessoaMotorista", "0");
        String cdPessoaVeiculo = prefsHelperDB.getPreference(cdFilial, "prefCdPessoa", "0");

        lblQtdCorrida.setText("N/D");
        lblSomaGanhos.setText("N/D");

        new requestEstatisticasChamadoConcluido(Utils.IntegerTryParse(cdFilial),
                Utils.IntegerTryParse(cdPessoaMotorista),
                Utils.IntegerTryParse(cdPessoaVeiculo),
                dataInicial,
                dataFinal).execute("https://api.frota.example/WsServico/WsTerminal.asmx/EstatisticasChamadoConcluido");

    }

    /**
     * Shows a cancelable, indeterminate loading dialog with a no-op cancel listener, then fetches
     * detail for one ride; the dialog is dismissed in the task's finally block.
     */
    void getChamadoDetalhe(int cdChamado, String stSituacao) {

        progressDialog = ProgressDialog.show(context,
                getResources().getString(R.string.textMideMexInfo),
                getResources().getString(R.string.textCarregando),
                true, true, dialog -> {

                });

        // Unlike the list requests, the branch code is read here with Integer.parseInt.
        new requestChamadoDetalhe(Integer.parseInt(cdFilial),
                cdChamado,
                stSituacao).execute("https://api.frota.example/WsServico/WsTerminal.asmx/DetalheChamado");

    }

    /**
     * Replaces the picker with one seeded on the given range and puts that range on the filter
     * button; the callback only applies a new range when the user confirms.
     */
    void iniciarDatePicker(String dataInicial, String dataFinal) {

        btnFiltroData.setText(dataInicial + " - " + dataFinal);
        dateRangePicker = new DateRangePicker(context,
                dataInicial,
                dataFinal,
                (dialog, which) -> {

                    // Restarts paging at the first window of ten and clears the end-of-data and
                    // loading flags, so the new range is fetched from its start.
                    nrInicial = 0;
                    nrFinal = 10;

                    temMaisItens = true;
                    loadingLista = false;
                    toggleMostrarMais(false);

                    // Emptying the adapter first means the results of the new range replace the
                    // old rows instead of being appended.
                    listaCorridaConcluidaAdapter.atualizarDados(new ArrayList<>());

                    btnFiltroData.setText(dateRangePicker.getDataInicial() + " - " +
                            dateRangePicker.getDataFinal());

                    // Reloads both list and totals with the confirmed dates read back from the
                    // picker.
                    getChamadoConcluido(dateRangePicker.getDataInicial(), dateRangePicker.getDataFinal() );
                    getEstatisticasChamadoConcluido(dateRangePicker.getDataInicial(), dateRangePicker.getDataFinal());

                });
    }

    /**
     * Background POST for one window of completed rides; the body carries branch, driver, vehicle,
     * range and the fragment's current paging bounds.
     */
    private class requestChamadoConcluido extends AsyncTask<String, Integer, String> {

        int cdFilial;
        int cdPessoaMotorista;
        int cdPessoaVeiculo;
        String dtInicial;
        String dtFinal;

        public requestChamadoConcluido(int cdFilial, int cdPessoaMotorista, int cdPessoaVeiculo, String dtInicial, String dtFinal) {
            this.cdFilial = cdFilial;
            this.cdPessoaMotorista = cdPessoaMotorista;
            this.cdPessoaVeiculo = cdPessoaVeiculo;
            this.dtInicial = dtInicial;
            this.dtFinal = dtFinal;
        }

        /**
         * Returns the raw response text with a newline after each line, or null on any exception
         * so onPostExecute can tell a failure from an empty reply.
         */
        @Override
        protected String doInBackground(String... strings) {

            String xml = "";
            try {

                String urlParameters = strings[0];
                // The whole request is one form field, dsXML, whose value is an XML document built
                // by plain string concatenation.
                String data = "dsXML=";

                data = data + "<data><cdFilial>" + this.cdFilial + "</cdFilial>";
                data = data + "<cdPessoaMotorista>" + this.cdPessoaMotorista + "</cdPessoaMotorista>";
                data = data + "<cdPessoaVeiculo>" + this.cdPessoaVeiculo + "</cdPessoaVeiculo>";
                data = data + "<dtInicial>" + this.dtInicial + "</dtInicial>";
                data = data + "<dtFinal>" + this.dtFinal + "</dtFinal>";
                // nrInicial and nrFinal are read from the fragment when the task runs, not
                // captured in the constructor, so they reflect the window current at that moment.
                data = data + "<nrInicial>" + nrInicial + "</nrInicial>";
                data = data + "<nrFinal>" + nrFinal + "</nrFinal>";
                data = data + "</data>";

                // Content-Length must be the UTF-8 byte count, not the string length, because the
                // body is sent as those bytes.
                byte[] postData = data.getBytes(Charset.forName("UTF-8"));
                int postDataLength = postData.length;

                // Create the HTTP request
                HttpURLConnection conn =
                        (HttpURLConnection) new URL(urlParameters).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length",
                        Integer.toString(postDataLength));
                conn.setDoOutput(false);
                // Connect and read each give up after 15 seconds; a timeout throws and ends up in
                // the catch, returning null.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                    wr.write(postData);
                }

                conn.connect();

                //Ler resposta do Servidor
                try (BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()))) {

                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        xml = xml + line + "\n";
                    }
                } finally {
                    conn.disconnect();
                }

            } catch (Exception error) {
                System.out.println(error.getMessage());
                return null;
            }

            return xml;

        }

        /**
         * Parses one page of rides, appends them to the adapter and advances paging; the finally
         * always hides the spinner and decides whether to show the not-found label.
         */
        @Override
        protected void onPostExecute(String result) {

            // A newer list request has started since this one, e.g. the range changed mid-flight;
            // its results are dropped so stale rows never mix into the new list.
            if (this != requisicaoListaAtual) {
                return;
            }

            try {
                loadingLista = false;

                // On failure the flags and counters are left as they were, so the same window can
                // be requested again.
                if (result == null) {

                    Log.e("CorridaConcluida", "Falha ao listar chamado");

                } else if (result.isEmpty()) {

                    // An empty body is treated as the end of the data.
                    temMaisItens = false;

                } else {

                    Element xml = Utils.textToXML(result);
                    // The count of chamado elements sets how many rows are built; each field below
                    // is then read as the i-th occurrence of its tag across the document, which
                    // assumes every chamado carries every tag.
                    NodeList itens = xml.getElementsByTagName("chamado");

                    int qtdChamados = itens.getLength();

                    List<Chamado> chamados = new ArrayList<>();

                    for (int i = 0; i < qtdChamados; i++) {

                        // A missing tag or an element with no text makes this chain throw; the
                        // catch then logs it and none of the page is added.
                        String cdChamado = xml.getElementsByTagName("cdChamado").item(i).getChildNodes().item(0).getNodeValue();
                        String nrChamado = xml.getElementsByTagName("nrChamado").item(i).getChildNodes().item(0).getNodeValue();
                        String dtChamado = xml.getElementsByTagName("dtChamado").item(i).getChildNodes().item(0).getNodeValue();
                        String dsCategoria = xml.getElementsByTagName("dsCategoria").item(i).getChildNodes().item(0).getNodeValue();
                        String vlChamado = xml.getElementsByTagName("vlChamado").item(i).getChildNodes().item(0).getNodeValue();
                        String dsEnderecoOrigem = xml.getElementsByTagName("dsEnderecoOrigem").item(i).getChildNodes().item(0).getNodeValue();
                        String dsEnderecoDestino = xml.getElementsByTagName("dsEnderecoDestino").item(i).getChildNodes().item(0).getNodeValue();
                        String dsStatus = xml.getElementsByTagName("dsStatus").item(i).getChildNodes().item(0).getNodeValue();
                        String dsSimboloMonetario = xml.getElementsByTagName("dsSimboloMonetario").item(i).getChildNodes().item(0).getNodeValue();
                        String stSituacao = xml.getElementsByTagName("stSituacao").item(i).getChildNodes().item(0).getNodeValue();
                        String dsPreferencia = xml.getElementsByTagName("dsPreferencia").item(i).getChildNodes().item(0).getNodeValue();
                        String dsFormaPagamento = xml.getElementsByTagName("dsFormaPagamento").item(i).getChildNodes().item(0).getNodeValue();
                        String dsCodigoPagamento = xml.getElementsByTagName("dsCodigoPagamento").item(i).getChildNodes().item(0).getNodeValue();
                        // The only field read through XmlTagUtils with a default, so it may be
                        // absent without failing the row.
                        String nrDespachoPrioridade = XmlTagUtils.getElementText(xml, "nrDespachoPrioridade", i, "");

                        // cdChamado must parse as an int; a non-numeric value throws and drops the
                        // whole page the same way.
                        Chamado chamado = new Chamado
                                .ChamadoBuilder()
                                .setCdChamado(Integer.parseInt(cdChamado))
                                .setDtChamado(dtChamado)
                                .setDsCategoria(dsCategoria)
                                .setVlChamado(vlChamado)
                                .setDsLogradouroOrigem(dsEnderecoOrigem)
                                .setDsLogradouroDestino(dsEnderecoDestino)
                                .setDsStatus(dsStatus)
                                .setDsSimboloMonetario(dsSimboloMonetario)
                                .setNrChamado(nrChamado)
                                .setStSituacao(stSituacao)
                                .setDsPreferencia(dsPreferencia)
                                .setFormaPagamento(new FormaPagamento.FormaPagamentoBuilder()
                                        .setDsCodigoPagamento(dsCodigoPagamento)
                                        .setDsFormaPagamento(dsFormaPagamento)
                                        .build())
                                .setNrDespachoPrioridade(nrDespachoPrioridade)
                                .build();

                        chamados.add(chamado);

                    }

                    listaCorridaConcluidaAdapter.adicionarDados(chamados);
                    // Any non-empty page keeps loading enabled; only a page with zero rows stops
                    // it, so the final short page still leads to one more empty request.
                    temMaisItens = qtdChamados > 0;
                    // Advances the window by qtdItensPag: 0–10 becomes 10–20 and then 20–30,
                    // regardless of how many rows the page held.
                    nrInicial = nrFinal;
                    nrFinal = nrFinal + qtdItensPag;

                }

                toggleMostrarMais(temMaisItens);

            } catch (Exception e) {
                Log.e("CorridaConcluida", "Falha ao listar chamado", e);
            } finally {

                Utils.recycleViewProgressOff(progressBar, rvCorridasConcluidas);

                // The not-found label appears only when no rows are loaded and the server has
                // reported no more, not after a failed request that still leaves more expected.
                if (listaCorridaConcluidaAdapter.getItemCount() == 0 && !temMaisItens) {

                    lblCorridaNaoEncontrada.setVisibility(View.VISIBLE);

                } else {

                    lblCorridaNaoEncontrada.setVisibility(View.GONE);

                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            //Nothing yet
        }

    }

    /**
     * Background POST for the range's totals; it sends the same identifiers and dates as the list
     * request but no paging bounds.
     */
    private class requestEstatisticasChamadoConcluido extends AsyncTask<String, Integer, String> {

        int cdFilial;
        int cdPessoaMotorista;
        int cdPessoaVeiculo;
        String dtInicial;
        String dtFinal;

        public requestEstatisticasChamadoConcluido(int cdFilial, int cdPessoaMotorista, int cdPessoaVeiculo, String dtInicial, String dtFinal) {
            this.cdFilial = cdFilial;
            this.cdPessoaMotorista = cdPessoaMotorista;
            this.cdPessoaVeiculo = cdPessoaVeiculo;
            this.dtInicial = dtInicial;
            this.dtFinal = dtFinal;
        }

        @Override
        protected String doInBackground(String... strings) {

            // Starts empty and is returned even after an exception, so a failed request yields ""
            // or whatever partial text was read before the failure.
            String xml = "";
            try {

                String urlParameters = strings[0];
                String data = "dsXML=";

                data = data + "<data><cdFilial>" + this.cdFilial + "</cdFilial>";
                data = data + "<cdPessoaMotorista>" + this.cdPessoaMotorista + "</cdPessoaMotorista>";
                data = data + "<cdPessoaVeiculo>" + this.cdPessoaVeiculo + "</cdPessoaVeiculo>";
                data = data + "<dtInicial>" + this.dtInicial + "</dtInicial>";
                data = data + "<dtFinal>" + this.dtFinal + "</dtFinal>";
                data = data + "</data>";

                byte[] postData = data.getBytes(Charset.forName("UTF-8"));
                int postDataLength = postData.length;

                // Create the HTTP request
                HttpURLConnection conn =
                        (HttpURLConnection) new URL(urlParameters).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length",
                        Integer.toString(postDataLength));
                conn.setDoOutput(false);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                    wr.write(postData);
                }

                conn.connect();

                //Ler resposta do Servidor
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    xml = xml + line + "\n";
                }

            } catch (Exception error) {
                System.out.println(error.getMessage());
            }

            return xml;

        }

        /**
         * Fills both labels from the response, keeping 0, 0 and R$ for any value missing or
         * unparsable.
         */
        @Override
        protected void onPostExecute(String result) {

            int qtdChamados = 0;
            float vlTotalChamados = 0;
            String dsSimboloMonetario = "R$";

            try {

                // An empty body skips parsing and leaves the defaults to be shown.
                if (!result.isEmpty()) {

                    Element xml = Utils.textToXML(result);
                    // Each total is read with a default, so a missing tag yields 0 rather than
                    // throwing; a present but non-numeric value throws and leaves the default.
                    qtdChamados = Integer.parseInt(XmlTagUtils.getElementText(xml,"qtdChamados",0, "0"));
                    vlTotalChamados = Float.parseFloat(XmlTagUtils.getElementText(xml,"vlTotalChamados",0, "0"));
                    dsSimboloMonetario = XmlTagUtils.getElementText(xml,"dsSimboloMonetario",0, "R$");

                }

            } catch (Exception e) {
                Log.e("CorridaConcluida", "Falha ao listar estatisticas do chamado concluido", e);
            } finally {

                // Runs even after a parse failure, so the N/D placeholders set by
                // getEstatisticasChamadoConcluido are always replaced.
                lblQtdCorrida.setText(qtdChamados + "");
                // The symbol is joined into the format string before %,.2f, which gives two
                // decimals and grouping in the device locale; 1234.5 with R$ prints as R$ 1,234.50
                // in an English locale.
                lblSomaGanhos.setText(String.format(dsSimboloMonetario + " %,.2f", vlTotalChamados));

            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            //Nothing yet
        }

    }

    /**
     * Background POST for one ride's full detail, keyed by branch, ride code and the situation
     * value from the tapped row.
     */
    private class requestChamadoDetalhe extends AsyncTask<String, Integer, String> {

        int cdFilial;
        int cdChamado;
        String stSituacao;

        public requestChamadoDetalhe(int cdFilial, int cdChamado, String stSituacao) {
            this.cdFilial = cdFilial;
            this.cdChamado = cdChamado;
            this.stSituacao = stSituacao;
        }

        @Override
        protected String doInBackground(String... strings) {

            // As with the statistics task, any exception returns the text read so far, usually "".
            String xml = "";
            try {

                String urlParameters = strings[0];
                String data = "dsXML=";

                data = data + "<data><cdFilial>" + this.cdFilial + "</cdFilial>";
                data = data + "<cdChamado>" + this.cdChamado + "</cdChamado>";
                data = data + "<stSituacao>" + this.stSituacao + "</stSituacao>";
                data = data + "</data>";

                byte[] postData = data.getBytes(Charset.forName("UTF-8"));
                int postDataLength = postData.length;

                // Create the HTTP request
                HttpURLConnection conn =
                        (HttpURLConnection) new URL(urlParameters).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length",
                        Integer.toString(postDataLength));
                conn.setDoOutput(false);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                try (DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                    wr.write(postData);
                }

                conn.connect();

                //Ler resposta do Servidor
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    xml = xml + line + "\n";
                }

            } catch (Exception error) {
                System.out.println(error.getMessage());
            }

            return xml;

        }

        /**
         * Builds a complete Chamado from the detail response and opens it; every field starts as
         * "" so an absent chamado block still yields an object, though only when status is 1.
         */
        @Override
        protected void onPostExecute(String result) {

            String nrChamado;
            String dsEnderecoOrigem;
            String nrLatOrigem;
            String nrLngOrigem;
            String nrLatLngOrigem;
            String dsEnderecoDestino;
            String nrLatDestino;
            String nrLngDestino;
            String nrLatLngDestino;
            String nrKM;
            String dsCategoria;
            String vlChamado;
            String dsSimboloMonetario;
            String dsNomePassageiro;
            String nrEletronico;
            String dsFormaPagamento;
            String dsCodigoPagamento;
            String dsTipoChamado;
            String dsTipoChamadoOrigem;
            String dsInfoMoto;
            String dsRetorno;
            String dsCliente;

            nrChamado = "";
            dsEnderecoOrigem = "";
            nrLatOrigem = "";
            nrLngOrigem = "";
            nrLatLngOrigem = "";
            dsEnderecoDestino = "";
            nrLatDestino = "";
            nrLngDestino = "";
            nrLatLngDestino = "";
            nrKM = "";
            dsCategoria = "";
            vlChamado = "";
            dsSimboloMonetario = "";
            dsNomePassageiro = "";
            nrEletronico = "";
            dsFormaPagamento = "";
            dsCodigoPagamento = "";
            dsTipoChamado = "";
            dsTipoChamadoOrigem = "";
            dsInfoMoto = "";
            dsCliente = "";
            dsRetorno = "";
            String status = "";

            try {

                // An empty response skips everything and the finally just dismisses the loading
                // dialog.
                if (!result.equals("")) {
                    Element xml = Utils.textToXML(result);

                    // The status element is required; if it is missing the chain throws and the
                    // catch only logs, so no dialog opens.
                    status = xml.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue();
                    int qtdDespesas = xml.getElementsByTagName("despesa").getLength();
                    int qtdChamados = xml.getElementsByTagName("chamado").getLength();

                    List<Classificador> classificadores = new ArrayList<>();

                    // Only status 1 builds and opens the detail; any other status closes the
                    // loading dialog without showing anything.
                    if (status.equals("1")) {

                        // Ride fields are read from the first occurrence of each tag, and each
                        // must be present with text or the chain throws.
                        if (qtdChamados > 0) {

                            nrChamado = xml.getElementsByTagName("nrChamado").item(0).getChildNodes().item(0).getNodeValue();
                            dsEnderecoOrigem = xml.getElementsByTagName("dsEnderecoOrigem").item(0).getChildNodes().item(0).getNodeValue();
                            nrLatOrigem = xml.getElementsByTagName("nrLatOrigem").item(0).getChildNodes().item(0).getNodeValue();
                            nrLngOrigem = xml.getElementsByTagName("nrLngOrigem").item(0).getChildNodes().item(0).getNodeValue();
                            // Coordinates are kept as "lat,lng" strings, e.g. -23.5 and -46.6
                            // become "-23.5,-46.6".
                            nrLatLngOrigem = nrLatOrigem + "," + nrLngOrigem;
                            dsEnderecoDestino = xml.getElementsByTagName("dsEnderecoDestino").item(0).getChildNodes().item(0).getNodeValue();
                            nrLatDestino = xml.getElementsByTagName("nrLatDestino").item(0).getChildNodes().item(0).getNodeValue();
                            nrLngDestino = xml.getElementsByTagName("nrLngDestino").item(0).getChildNodes().item(0).getNodeValue();
                            nrLatLngDestino = nrLatDestino + "," + nrLngDestino;
                            dsCategoria = xml.getElementsByTagName("dsCategoria").item(0).getChildNodes().item(0).getNodeValue();
                            vlChamado = xml.getElementsByTagName("vlChamado").item(0).getChildNodes().item(0).getNodeValue();
                            nrKM = xml.getElementsByTagName("nrKM").item(0).getChildNodes().item(0).getNodeValue();
                            dsSimboloMonetario = xml.getElementsByTagName("dsSimboloMonetario").item(0).getChildNodes().item(0).getNodeValue();
                            dsNomePassageiro = xml.getElementsByTagName("dsNomePassageiro").item(0).getChildNodes().item(0).getNodeValue();
                            dsRetorno = xml.getElementsByTagName("dsRetorno").item(0).getChildNodes().item(0).getNodeValue();
                            nrEletronico = xml.getElementsByTagName("nrEletronico").item(0).getChildNodes().item(0).getNodeValue();
                            dsFormaPagamento = xml.getElementsByTagName("dsFormaPagamento").item(0).getChildNodes().item(0).getNodeValue();
                            dsCodigoPagamento = xml.getElementsByTagName("dsCodigoPagamento").item(0).getChildNodes().item(0).getNodeValue();
                            dsTipoChamado = xml.getElementsByTagName("dsTipoChamado").item(0).getChildNodes().item(0).getNodeValue();
                            dsTipoChamadoOrigem = xml.getElementsByTagName("dsTipoChamadoOrigem").item(0).getChildNodes().item(0).getNodeValue();
                            dsInfoMoto = xml.getElementsByTagName("dsInfoMoto").item(0).getChildNodes().item(0).getNodeValue();
                            dsCliente = xml.getElementsByTagName("dsCliente").item(0).getChildNodes().item(0).getNodeValue();

                            // Probes numbered classifier tags 0 to 19; every index adds an entry,
                            // with blank id and text when its tags are absent or empty, so the
                            // list always holds 20 items when a chamado element is present.
                            for (int i = 0; i < 20; i++) {
                                String str = Integer.toString(i);
                                String idClassificador = "";
                                String dsClassificador = "";

                                // Each tag's existence, count and child text are checked before
                                // reading, so missing classifiers never throw.
                                if (xml.getElementsByTagName("dsLabelClassificador" + str) != null
                                        && xml.getElementsByTagName("dsLabelClassificador" + str).getLength() > 0
                                        && xml.getElementsByTagName("dsLabelClassificador" + str).item(0).getChildNodes().getLength() > 0) {
                                    idClassificador = xml.getElementsByTagName("dsLabelClassificador" + str).item(0).getChildNodes().item(0).getNodeValue();
                                }
                                if (xml.getElementsByTagName("dsClassificador" + str) != null
                                        && xml.getElementsByTagName("dsClassificador" + str).getLength() > 0
                                        && xml.getElementsByTagName("dsClassificador" + str).item(0).getChildNodes().getLength() > 0) {
                                    dsClassificador = xml.getElementsByTagName("dsClassificador" + str).item(0).getChildNodes().item(0).getNodeValue();
                                }

                                Classificador classificador = new Classificador
                                        .ClassificadorBuilder()
                                        .setIdClassificador(idClassificador)
                                        .setDsClassificador(dsClassificador)
                                        .build();

                                classificadores.add(classificador);

                            }

                        }

                        List<TipoPdaFinal> tiposPdaFinal = new ArrayList<>();
                        // One TipoPdaFinal is built per despesa element, taking the i-th
                        // occurrence of each field tag; the checks guard against empty elements.
                        for (int i = 0; i < qtdDespesas; i++) {

                            String cdTipoPDAFinal = "";
                            String dsTipoPDAFinal = "";
                            String dsConteudo = "";

                            if (xml.getElementsByTagName("cdTipoPDAFinal") != null && xml.getElementsByTagName("cdTipoPDAFinal").getLength() > 0 && xml.getElementsByTagName("cdTipoPDAFinal").item(i).getChildNodes().getLength() > 0 && xml.getElementsByTagName("cdTipoPDAFinal").item(i).getChildNodes().item(0) != null) {
                                cdTipoPDAFinal = xml.getElementsByTagName("cdTipoPDAFinal").item(i).getChildNodes().item(0).getNodeValue();
                            }
                            if (xml.getElementsByTagName("dsTipoPDAFinal") != null && xml.getElementsByTagName("dsTipoPDAFinal").getLength() > 0 && xml.getElementsByTagName("dsTipoPDAFinal").item(i).getChildNodes().getLength() > 0 && xml.getElementsByTagName("dsTipoPDAFinal").item(i).getChildNodes().item(0) != null) {
                                dsTipoPDAFinal = xml.getElementsByTagName("dsTipoPDAFinal").item(i).getChildNodes().item(0).getNodeValue();
                            }
                            if (xml.getElementsByTagName("dsConteudo") != null && xml.getElementsByTagName("dsConteudo").getLength() > 0 && xml.getElementsByTagName("dsConteudo").item(i).getChildNodes().getLength() > 0 && xml.getElementsByTagName("dsConteudo").item(i).getChildNodes().item(0) != null) {
                                dsConteudo = xml.getElementsByTagName("dsConteudo").item(i).getChildNodes().item(0).getNodeValue();
                            }

                            TipoPdaFinal tipoPda = new TipoPdaFinal
                                    .TipoPdaFinalBuilder()
                                    .setCdTipoPDAFinal(Utils.IntegerTryParse(cdTipoPDAFinal))
                                    .setDsTipoPDAFinal(dsTipoPDAFinal)
                                    .setDsConteudo(dsConteudo)
                                    .build();

                            tiposPdaFinal.add(tipoPda);

                        }

                        // The ride code comes from chamadoSelecionado rather than the response,
                        // tying the detail to the row that was tapped.
                        Chamado chamado = new Chamado
                                .ChamadoBuilder()
                                .setCdChamado(chamadoSelecionado.getCdChamado())
                                .setNrChamado(nrChamado)
                                .setDsCategoria(dsCategoria)
                                .setVlChamado(vlChamado)
                                .setDsLogradouroOrigem(dsEnderecoOrigem)
                                .setDsLogradouroDestino(dsEnderecoDestino)
                                .setNrKM(nrKM)
                                .setClassificadores(classificadores)
                                .setNrLatLngOrigem(nrLatLngOrigem)
                                .setNrLatLngDestino(nrLatLngDestino)
                                .setTiposPdaFinal(tiposPdaFinal)
                                .setDsSimboloMonetario(dsSimboloMonetario)
                                .setDsNomePassageiro(dsNomePassageiro)
                                .setNrTelefone1(dsRetorno)
                                .setNrEletronico(nrEletronico)
                                .setFormaPagamento(new FormaPagamento
                                        .FormaPagamentoBuilder()
                                        .setCdFormaPagamento(-1)
                                        .setDsFormaPagamento(dsFormaPagamento)
                                        .setDsCodigoPagamento(dsCodigoPagamento)
                                        .build())
                                .setDsTipoChamadoOrigem(dsTipoChamadoOrigem)
                                .setDsTipoChamado(dsTipoChamado)
                                .setDsCliente(dsCliente)
                                .setDsInfoMoto(dsInfoMoto)
                                .build();

                        abrirDetalheCorridaConcluida(chamado);

                    }

                }

            } catch (Exception e) {
                Log.e("CorridaConcluida", e.getMessage());
            } finally {

                // Runs on every path, including failure and non-1 status, so the cancelable
                // loading dialog never stays on screen after the task ends.
                progressDialog.dismiss();

            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            //Nothing yet
        }

    }
}
