/*
 * Shows, in a full-screen dialog, the history of activities recorded for one call, `cdChamado`.
 * `onViewCreated` wires up the toolbar, the list and the no-data text, then
 * `getAtividadeChamadoConcluido` reads the current branch from the default preferences and starts
 * an `AsyncTask`. That task POSTs a small XML payload holding the branch and call codes and
 * returns the raw response text, which is empty on any failure. Back on the UI thread it parses
 * each `atividade` into a `ChamadoAtividade` and refills the shared `chamadoAtividades` list. Its
 * finally block hides the progress bar, toggles the no-data text and hands the list to the
 * adapter.
 */
package br.com.midemex.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.adapter.ListaAtividadeCorridaConcluidaAdapter;
import br.com.midemex.model.ChamadoAtividade;
import br.com.midemex.model.Status;
import br.com.midemex.util.Utils;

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

public class AtividadeCorridaConcluidaDialog extends DialogFragment {

    /**
     * Call code given to the constructor and sent in the request; it is 0 when the framework
     * recreates the dialog through the no-argument constructor.
     */
    int cdChamado;
    /**
     * Written only in `onPostExecute`, which clears it before each parse so a repeated load does
     * not duplicate rows; the same list object is then handed to the adapter.
     */
    List<ChamadoAtividade> chamadoAtividades = new ArrayList<>();

    ListaAtividadeCorridaConcluidaAdapter listaAtividadeCorridaConcluidaAdapter;
    SharedPreferences prefs;

    Toolbar toolbar;
    RecyclerView rvAtividadesCorridasConcluidas;
    TextView textNaoHaDados;
    ProgressBar progressBar;

    /**
     * Kept from the constructor; a null value marks a framework recreation and makes `onCreate`
     * and `onCreateView` bail out. It is also the source of the preferences.
     */
    Context context;


    public AtividadeCorridaConcluidaDialog(Context context, int cdChamado) {
        this.context = context;
        this.cdChamado = cdChamado;
        Log.d("AtividadeCorrida",Integer.toString(cdChamado));
    }

    /** The framework's constructor when it recreates the dialog (rotation, process restore). */
    public AtividadeCorridaConcluidaDialog() {
        this(null, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated dialog has lost its ride, so it closes.
        if (context == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning no view means `onViewCreated` is not called, so a recreated instance never
        // reads preferences or starts the request.
        if (context == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.act_recycle_view, container, false);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before `getAtividadeChamadoConcluido` runs, because that method reads the
        // current branch from these preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(this.getResources().getString(R.string.textHistoricoAcoes));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's navigation icon is the way to close this full-screen dialog.
                getDialog().dismiss();
            }
        });

        progressBar = view.findViewById(R.id.progress_bar);
        rvAtividadesCorridasConcluidas = view.findViewById(R.id.recycle_view_main);
        textNaoHaDados = view.findViewById(R.id.textNaoHaDados);

        // The adapter starts with an empty list and ignores item clicks; rows arrive later through
        // `atualizarDados` once the response is parsed.
        listaAtividadeCorridaConcluidaAdapter = new ListaAtividadeCorridaConcluidaAdapter(new ArrayList<>(), new ListaAtividadeCorridaConcluidaAdapter.OnItemListener() {
            @Override
            public void onItemClick(int adapterPosition) {
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvAtividadesCorridasConcluidas.setLayoutManager(linearLayoutManager);
        rvAtividadesCorridasConcluidas.setAdapter(listaAtividadeCorridaConcluidaAdapter);

        // Started last, after every view and the adapter exist, because `onPostExecute` touches
        // all of them.
        getAtividadeChamadoConcluido();
    }

    void getAtividadeChamadoConcluido(){

        // Falls back to "0" when no branch has been saved yet.
        String cdFilialAtual = prefs.getString("prefCdFilialAtual", "0");

        // Turned on before the task starts; the finally block in `onPostExecute` turns it off
        // whatever the outcome.
        Utils.recycleViewProgressOn(progressBar, rvAtividadesCorridasConcluidas);

        // The URL is the task's only varargs parameter, while the branch and call codes travel
        // through its constructor.
        new requestAtividadeChamadoConcluido(Utils.IntegerTryParse(cdFilialAtual), cdChamado)
                .execute(
                        "http://apipda.terminal.example/WsTerminal/WsTerminal.asmx/AtividadeChamado"
                );

    }


    /**
     * Its `doInBackground` runs on a worker thread and must not touch views; `onPostExecute` runs
     * on the UI thread and is the only place that updates the list and visibility.
     */
    private class requestAtividadeChamadoConcluido extends AsyncTask<String, Integer, String>{

        int cdFilial;
        int cdChamado;

        public requestAtividadeChamadoConcluido(int cdFilial, int cdChamado) {
            this.cdFilial = cdFilial;
            this.cdChamado = cdChamado;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays an empty string if any step throws, and `onPostExecute` treats an empty string
            // as "no data".
            String conteudo = "";

            try {
                String url = strings[0];
                // With branch 3 and call 120 the body becomes
                // `dsXML=<data><cdFilial>3</cdFilial><cdChamado>120</cdChamado></data>`, sent
                // without URL encoding.
                String urlParameters = "dsXML=<data><cdFilial>" + cdFilial + "</cdFilial>";
                        urlParameters += "<cdChamado>" + cdChamado + "</cdChamado></data>";
                // Content-Length is counted from the UTF-8 bytes, not from the string's
                // characters.
                byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
                int postDataLength = postData.length;

                HttpURLConnection myConnection = (HttpURLConnection) new URL(url).openConnection();

                myConnection.setRequestMethod("POST");
                myConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                myConnection.setRequestProperty("charset", "utf-8");
                myConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                myConnection.setDoOutput(false);
                // Both connecting and reading give up after 15 seconds, which ends in the
                // empty-result path.
                myConnection.setConnectTimeout(15000);
                myConnection.setReadTimeout(15000);

                // The body is written before `connect` and `getInputStream`; the
                // try-with-resources closes the output stream once the bytes are written.
                try(DataOutputStream wr = new DataOutputStream(myConnection.getOutputStream())) {
                    wr.write(postData);
                }

                myConnection.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));

                String linha = "";

                // `readLine` drops line breaks, so each line gets "\n" back; a two-line reply "a",
                // "b" becomes "a\nb\n".
                while ((linha = reader.readLine()) != null) {
                    conteudo += linha + "\n";
                }

            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            return conteudo;
        }

        @Override
        protected void onPostExecute(String result) {

            try{

                // Cleared first so the finally block reflects only this response; if parsing
                // throws partway, the items already added are still shown.
                chamadoAtividades.clear();

                if(!result.equals("")){

                    Element root = Utils.textToXML(result);
                    // The count of `atividade` elements drives the loop, but each field is looked
                    // up by index i among all tags of that name in the whole document, so the i-th
                    // `hrOperacao` pairs with the i-th `atividade` only when every activity
                    // carries exactly one of each.
                    NodeList elementsAtividadeChamado = root.getElementsByTagName("atividade");

                    for (int i = 0; i < elementsAtividadeChamado.getLength(); i++)
                    {

                        // Takes the text of the i-th element's first child; an element with no
                        // children yields "".
                        String hrOperacao =
                                root.getElementsByTagName("hrOperacao") != null &&
                                        root.getElementsByTagName("hrOperacao").getLength() > 0 &&
                                        root.getElementsByTagName("hrOperacao").item(i).getChildNodes().getLength() > 0 &&
                                        root.getElementsByTagName("hrOperacao").item(i).getChildNodes().item(0) != null ?
                                        root.getElementsByTagName("hrOperacao").item(i).getChildNodes().item(0).getNodeValue() : "";

                        String idStatus = root.getElementsByTagName("cdStatus") != null &&
                                root.getElementsByTagName("cdStatus").getLength() > 0 &&
                                root.getElementsByTagName("cdStatus").item(i).getChildNodes().getLength() > 0 &&
                                root.getElementsByTagName("cdStatus").item(i).getChildNodes().item(0) != null ?
                                root.getElementsByTagName("cdStatus").item(i).getChildNodes().item(0).getNodeValue() : "";

                        String dsStatus =
                                root.getElementsByTagName("dsStatus") != null &&
                                        root.getElementsByTagName("dsStatus").getLength() > 0 &&
                                        root.getElementsByTagName("dsStatus").item(i).getChildNodes().getLength() > 0 &&
                                        root.getElementsByTagName("dsStatus").item(i).getChildNodes().item(0) != null ?
                                        root.getElementsByTagName("dsStatus").item(i).getChildNodes().item(0).getNodeValue() : "";

                        String dsObs =
                                root.getElementsByTagName("dsObs") != null &&
                                        root.getElementsByTagName("dsObs").getLength() > 0 &&
                                        root.getElementsByTagName("dsObs").item(i).getChildNodes().getLength() > 0 &&
                                        root.getElementsByTagName("dsObs").item(i).getChildNodes().item(0) != null ?
                                        root.getElementsByTagName("dsObs").item(i).getChildNodes().item(0).getNodeValue() : "";

                        // The status code text is converted to an int and paired with its
                        // description.
                        br.com.midemex.model.Status status = new br.com.midemex.model.Status(Utils.IntegerTryParse(idStatus), dsStatus);

                        ChamadoAtividade chamadoAtividade = new ChamadoAtividade.ChamadoAtividadeBuilder()
                                .setHrOperacao(hrOperacao)
                                .setObStatus(status)
                                .setDsObs(dsObs)
                                .build();

                        chamadoAtividades.add(chamadoAtividade);

                    }

                }

            } catch (Exception e){
                Log.e("CorridaAtividade", e.getMessage());

            } finally {

                Utils.recycleViewProgressOff(progressBar, rvAtividadesCorridasConcluidas);

                // The no-data text also shows after a failed request, since the list is then
                // empty.
                if(chamadoAtividades.size() == 0){
                    textNaoHaDados.setVisibility(View.VISIBLE);
                } else {
                    textNaoHaDados.setVisibility(View.GONE);
                }

                listaAtividadeCorridaConcluidaAdapter.atualizarDados(chamadoAtividades);

            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

    }

    // dialog full screen
    @Override
    public int getTheme() {
        // The full-screen theme returned here is the one the framework uses when it builds this
        // fragment's dialog.
        return R.style.DialogThemeFullScreen;
    }
}
