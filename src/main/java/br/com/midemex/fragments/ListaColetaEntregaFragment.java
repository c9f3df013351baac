/*
 * Shows, as a list, the call rows of table TbChamado whose codes arrive comma-separated in the
 * "cdsChamadoCompartilhado" argument, and opens a detail dialog for the row the user taps.
 * onCreateView opens the database, preferences and an empty adapter, and onViewCreated wires the
 * RecyclerView and starts listarCorridas. listarCorridas reloads the rows through getListaCorridas
 * until the last row has an origin street, retrying later through retryHandler and counting tries
 * in the shared field tentativa. It then fills the adapter and reopens the dialog for the call
 * last saved in preferences. onDestroyView cancels any pending retry.
 */
package br.com.midemex.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.adapter.ListaColetaEntregaAdapter;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.dialog.CorridaDetalheDialog;
import br.com.midemex.model.Chamado;
import br.com.midemex.util.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ListaColetaEntregaFragment extends Fragment implements ListaColetaEntregaAdapter.OnItemListener {

    SQLiteDatabase db;
    SharedPreferences prefs;
    SharedPreferencesHelper prefsHelper;

    List<Chamado> chamados;

    CorridaDetalheDialog corridaDetalheDialog;
    ListaColetaEntregaAdapter listaColetaEntregaAdapter;

    /**
     * Comma-separated call codes taken from the arguments; onCreateView turns a missing value into
     * "", so split never runs on null.
     */
    String cdsChamadoCompartilhado = "";

    /**
     * Attempt counter shared across posted retries; only listarCorridas resets it, after success
     * or after the attempt limit.
     */
    int tentativa;

    // Runs listarCorridas again, 500 ms after an attempt whose last row has no origin street yet.
    final Handler retryHandler = new Handler(Looper.getMainLooper());
    final Runnable retryListar = () -> listarCorridas();

    public ListaColetaEntregaFragment() {

        chamados = new ArrayList<Chamado>();
        tentativa = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        db = DbConnector.getHelper(getActivity()).getReadableDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefsHelper = new SharedPreferencesHelper(prefs);

        // getArguments() is dereferenced directly, so the fragment must always be created with an
        // arguments Bundle.
        cdsChamadoCompartilhado = getArguments().getString("cdsChamadoCompartilhado");

        if (cdsChamadoCompartilhado == null) {

            cdsChamadoCompartilhado = "";
        }

        // The adapter starts empty and only receives rows once listarCorridas finds a complete
        // last row.
        listaColetaEntregaAdapter = new ListaColetaEntregaAdapter(new ArrayList<>(), this);

        // A recreated view starts counting attempts again from zero.
        tentativa = 0;

        return inflater.inflate(R.layout.act_recycle_view, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The shared RecyclerView layout has a search view and toolbar that this list does not
        // use.
        getView().findViewById(R.id.searchView).setVisibility(View.GONE);
        getView().findViewById(R.id.toolbar).setVisibility(View.GONE);

        //Instancia um objeto do tipo LinearLayoutManager passando como parametro o contexto da aplicação.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

        //Parametro passado para o método é o Id do componente do tipo RecycleView que está no layout.
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.recycle_view_main);

        //Informa para o componente recylerview qual o gerenciador de layout que será utilizado para exibir seus itens.
        recyclerView.setLayoutManager(layoutManager);

        //Informa para o componente recyclerview qual o adapter que será utilizado para montar o layout de seus itens.
        recyclerView.setAdapter(listaColetaEntregaAdapter);

        listarCorridas();
    }


    /**
     * Rereads the rows until the last one has an origin street, for at most 500 attempts. Only
     * that case waits 500 ms between attempts (retryListar, posted); an empty result retries at
     * once. Worst case with waits: 500 × 500 ms = 250 s.
     */
    public void listarCorridas() {

        View view = getView();
        // Each call, including each posted retry, turns the progress indicator on; it is turned
        // off only when the loop ends by success or by the limit.
        Utils.recycleViewProgressOn(view);

        int posicaoCorrida = -1;

        while (true) {

            // The limit is checked before incrementing, so attempts 1 to 500 run and the 501st
            // exits to the reset below.
            if (tentativa >= 500) {

                break;
            }

            tentativa++;

            // An empty code string still splits into one empty code, which is queried like any
            // other.
            String[] vetCdsChamadoCompartilhado = cdsChamadoCompartilhado.split(",");

            // chamados is replaced on every attempt, so it can hold a newer list than the adapter
            // until the adapter is updated.
            chamados = getListaCorridas(vetCdsChamadoCompartilhado);

            int tamanhoListaCorridas = chamados.size();
            posicaoCorrida = tamanhoListaCorridas - 1;

            Log.d("TamanhoListaCorrida", Integer.toString(tamanhoListaCorridas));

            if (posicaoCorrida > -1) {

                // Only the last row is checked; rows before it may still lack an origin street
                // when the list is shown.
                if (!"".equals(chamados.get(posicaoCorrida).getDsLogradouroOrigem()) && chamados.get(posicaoCorrida).getDsLogradouroOrigem() != null) {

                    listaColetaEntregaAdapter.atualizarDados(chamados);

                    // Restores the dialog for the call saved by onChamadoClick, if that call is
                    // among the loaded rows.
                    int indexChamado = getIndexChamado(prefsHelper.getUltimoChamadoSelecionado());

                    if (indexChamado > -1) {

                        onChamadoClick(indexChamado);
                    }

                    break;

                } else {

                    // The attempt runs again later, so the main thread is not held while the street comes in.
                    retryHandler.postDelayed(retryListar, 500);
                    // Returning here leaves the progress indicator on and keeps tentativa, so the
                    // next posted call continues the count.
                    return;
                }
            }
        }

        // Reached after success or after 500 attempts, so the next call to listarCorridas gets a
        // full set of attempts.
        tentativa = 0;

        Utils.recycleViewProgressOff(view);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, a pending retry would run after the view is gone and pass a null view to
        // the progress helpers.
        retryHandler.removeCallbacks(retryListar);
    }

    /**
     * Queries TbChamado once per code and builds a Chamado from each match, keeping the order of
     * the codes; a code with no row is skipped, so the result can be shorter than the array.
     */
    public List<Chamado> getListaCorridas(String[] vetCdsChamado) {

        List<Chamado> listaChamados = new ArrayList<Chamado>();

        for (int i=0; i<vetCdsChamado.length; i++) {

            Cursor cursorChamado = db.query(
                    "TbChamado",
                    new String[] {
                            "cdChamado",
                            "cdFilial",
                            "nrChamado",
                            "dsLogradouroOrigem",
                            "dsReferenciaOrigem",
                            "dsPreferencia",
                            "cdStatus",
                            "nrCelularPassageiro",
                            "stRecusarCorrida",
                            "cdTipoCalculoDistanciaPrecoFechado",
                            "cdTipoCorridaRateioModo",
                            "dsSimboloMonetario",
                            "stTerminalReFinalizacao",
                            "stTerminalDesembarqueSenha",
                            "nrKM",
                            "dsBoleto",
                            "stTerminalEmbarqueSenha",
                            "cdTipoOperadoraCreditoPDAValidacao",
                            "stTerminalKMObrigatorio",
                            "dsLoginTerminal",
                            "dsSenhaTerminal",
                            "vlChamado",
                            "stGravaValida",
                            "stBoletoImagem",
                            "nrLatLngOrigem",
                            "nrLatLngDestino",
                            "cdTipoNavegacaoAuto",
                            "cdTipoChamado",
                            "dsEnderecoDestino",
                            "dsObs"
                    },
                    "cdChamado = ?",
                    new String[] { vetCdsChamado[i] },
                    null,
                    null,
                    null
            );

            // moveToFirst is called before checking the count; with zero rows it just fails and
            // the row is skipped.
            cursorChamado.moveToFirst();

            if(cursorChamado.getCount() > 0){

                String NrTelefone1 = "";
                String NrTelefone2 = "";

                // Column 7 holds the passenger phones as "first/ Tel2:second"; each part is then
                // cut at its first "-", or if there is none at its first space. Example: "12-34/
                // Tel2:56 78" gives NrTelefone1 "12" and NrTelefone2 "56".
                if(Utils.isNull(cursorChamado.getString(7),"").length() > 0 ){

                    String[] nrTelefones = Utils.isNull(cursorChamado.getString(7),"").split("\\/ Tel2:");

                    NrTelefone1 = nrTelefones[0];

                    if(nrTelefones.length > 1){

                        NrTelefone2 = nrTelefones[1];
                    }

                    String[] nrTel = NrTelefone1.split("\\-");
                    if(nrTel.length > 1){

                        NrTelefone1 = nrTel[0];
                    }
                    else{
                        nrTel = NrTelefone1.split("\\ ");
                        if(nrTel.length > 1){

                            NrTelefone1 = nrTel[0];
                        }
                    }

                    // When there is no second phone, NrTelefone2 is "" and both splits leave it as
                    // "".
                    nrTel = NrTelefone2.split("\\-");

                    if(nrTel.length > 1){

                        NrTelefone2 = nrTel[0];
                    }
                    else{
                        nrTel = NrTelefone2.split("\\ ");
                        if(nrTel.length > 1){

                            NrTelefone2 = nrTel[0];
                        }
                    }
                }

                // Columns are read by position, so the indices must follow the order of the
                // projection above; adding or removing a column shifts every later index.
                Chamado itemChamado = new Chamado.ChamadoBuilder()
                        .setCdChamado(cursorChamado.getInt(0))
                        .setCdFilial(cursorChamado.getInt(1))
                        .setNrChamado(cursorChamado.getString(2))
                        .setDsLogradouroOrigem(cursorChamado.getString(3))
                        .setDsReferenciaOrigem(cursorChamado.getString(4))
                        .setDsPreferencia(cursorChamado.getString(5))
                        .setCdStatus(cursorChamado.getInt(6))
                        .setNrTelefone1(NrTelefone1)
                        .setNrTelefone2(NrTelefone2)
                        .setStRecusarCorrida(cursorChamado.getInt(8))
                        .setCdTipoCalculoDistanciaPrecoFechado(cursorChamado.getInt(9))
                        .setCdTipoCorridaRateioModo(cursorChamado.getInt(10))
                        .setDsSimboloMonetario(cursorChamado.getString(11))
                        .setStTerminalReFinalizacao(cursorChamado.getInt(12))
                        .setStTerminalDesembarqueSenha(cursorChamado.getInt(13))
                        .setNrKM(cursorChamado.getString(14))
                        .setDsBoleto(cursorChamado.getString(15))
                        .setStTerminalEmbarqueSenha(cursorChamado.getInt(16))
                        .setCdTipoOperadoraCreditoPDAValidacao(cursorChamado.getInt(17))
                        .setStTerminalKMObrigatorio(cursorChamado.getInt(18))
                        .setDsLoginTerminal(cursorChamado.getString(19))
                        .setDsSenhaTerminal(cursorChamado.getString(20))
                        .setVlChamado(cursorChamado.getString(21))
                        .setStGravaValida(cursorChamado.getInt(22))
                        .setStBoletoImagem(cursorChamado.getInt(23))
                        .setNrLatLngOrigem(cursorChamado.getString(24))
                        .setNrLatLngDestino(cursorChamado.getString(25))
                        .setCdTipoNavegacaoAuto(cursorChamado.getInt(26))
                        .setCdTipoChamado(cursorChamado.getString(27))
                        .setDsLogradouroDestino(cursorChamado.getString(28))
                        .setDsObs(cursorChamado.getString(29))
                        .build();

                listaChamados.add(itemChamado);
            }

            // Each cursor is closed inside the loop, one per code.
            cursorChamado.close();
        }

        return listaChamados;
    }

    @Override
    public void onItemClick(int position) {

        onChamadoClick(position);
    }


    /**
     * position indexes into chamados, the list last given to the adapter or found by
     * getIndexChamado.
     */
    void onChamadoClick(int position) {

        // Closes a dialog still open from an earlier selection, so only one detail dialog is shown
        // at a time.
        FechaCorridaDetalhe();

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        corridaDetalheDialog = new CorridaDetalheDialog();

        corridaDetalheDialog.defineContexto(getActivity());

        // Saved so listarCorridas can reopen the same call's dialog the next time the list is
        // loaded.
        prefsHelper.setPreference("prefUltimoChamadoSelecionado", chamados.get(position).getCdChamado());

        Gson gson = new Gson();
        Bundle bundle = new Bundle();

        // The dialog receives the whole call as Gson JSON together with the shared codes, not just
        // its code.
        bundle.putString("jsonChamado", gson.toJson(chamados.get(position)));
        bundle.putString("cdsChamadoCompartilhado", cdsChamadoCompartilhado);
        corridaDetalheDialog.setArguments(bundle);

        // commitAllowingStateLoss does not throw if the fragment's state was already saved, which
        // can happen when this runs from a delayed retry.
        ft.add(corridaDetalheDialog, "dialogCorridaDetalhe").commitAllowingStateLoss();

    }

    /**
     * Looks up the detail dialog by its tag in the child fragment manager; when one is found it is
     * dismissed and also removed in a transaction added to the back stack. Any exception is only
     * logged.
     */
    private void FechaCorridaDetalhe() {

        try {

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            Fragment fragmentAtual = fragmentManager.findFragmentByTag("dialogCorridaDetalhe");

            if(fragmentAtual != null){

                ((DialogFragment)fragmentAtual).dismiss();
                ft.remove(fragmentAtual);
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
            }
        }
        catch (Exception e){

            Log.e("listacoletaentrega", e.getMessage());
        }
    }

    /**
     * Linear search returning the first position whose call code matches, or -1 when none does.
     */
    int getIndexChamado(int cdChamado){

        int index = -1;

        for(int i=0; i<chamados.size(); i++){

            if(chamados.get(i).getCdChamado() == cdChamado){

                index = i;
                break;
            }
        }

        return index;
    }
}
