package app.calls;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Chamado;
import br.com.midemex.util.XmlUtils;

import app.adapter.MultiTypeAdapter;
import app.ui2.ChamadoDetailFragment;

import com.google.gson.Gson;

import java.util.ArrayList;

// Controlador do tab corridas
public class CorridaListFragment extends Fragment {

    public SQLiteDatabase db;
    public SharedPreferencesHelper sph;
    public MultiTypeAdapter corridaAdapter;
    public ChamadoDetailFragment dialog;
    public String cdsChamadoCompartilhado = "";
    public ArrayList corridas = new ArrayList();
    /**
     * Pass counter for the load loop in onViewCreated. It is reset when the view is created and
     * after the loop, so each load gets the full 500 passes.
     */
    public int tentativas = 0;
    /** Runs the load in onViewCreated again, 500 ms after a pass whose last ride has no origin address yet. */
    public final Handler retryHandler = new Handler(Looper.getMainLooper());
    public final Runnable retryLoad = () -> onViewCreated(getView(), null);


    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        //pega o database para poder consutar localmente
        DbConnector dbHelper = DbConnector.getHelper(getActivity());
        db = dbHelper.getReadableDatabase();

        // carrega config do aplicativo
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        sph = new SharedPreferencesHelper(prefs);

        // carrega IDs chamados compartilhados dos argumentos do fragment
        cdsChamadoCompartilhado = getArguments().getString("cdsChamadoCompartilhado");
        // A missing argument becomes an empty string, which splits into a single empty id that
        // matches no row.
        if (cdsChamadoCompartilhado == null) cdsChamadoCompartilhado = "";


        // Starts empty; onViewCreated fills its items list once the rides are read.
        corridaAdapter = new MultiTypeAdapter(new ArrayList(), this, 6);

        tentativas = 0;
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_activity_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        getView().findViewById(R.id.listSearchView).setVisibility(View.GONE);
        getView().findViewById(R.id.toolbar).setVisibility(View.GONE);

        // cria variavel de configuração da lista
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        // instancia a lista contida na tela para jogar as corridas
        RecyclerView mRecyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);

        // configura a tela de acordo com o layout da lista
        mRecyclerView.setLayoutManager(mLayoutManager);

        // joga as corridas para tela
        mRecyclerView.setAdapter(corridaAdapter);

        // mostra o progresso e esconde o conteúdo enquanto carrega
        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progressBar);
        LinearLayout contentLayout = (LinearLayout) getView().findViewById(R.id.contentLayout);
        if (progressBar != null || contentLayout != null) {
            progressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }

        //mantem tentando atualizar a tela até conseguir pegar os registros. (tais como endereço, B, etc)
        boolean retryParse = true;
        // Each pass reloads every id. When rows exist but the last ride has no origin address yet,
        // the next pass is posted 500 ms later (retryLoad), bounding the wait at 500 × 500 ms = 250
        // s. With no rows at all, no wait happens and the passes run back to back.
        while (retryParse && tentativas < 500) { // no máximo 500 tentativas
            tentativas += 1;

            // Ids are comma-separated. Rides keep the order of the ids, and ids without a row are
            // skipped, so a ride's index can differ from its id's position.
            final String[] chamados = cdsChamadoCompartilhado.split(",");
            // A fresh list each pass, so a retry never appends to the previous pass's results.
            final ArrayList corridas = new ArrayList();

            // Define as corridas que serão apresentadas na tela
            for (int i = 0; i < chamados.length; i++) {
                String selectTerms = "cdChamado = ?";

                // The builder below reads these columns by position; adding or moving a column
                // means renumbering every cursor index after it.
                Cursor cursor = db.query(
                        "TbChamado",
                        new String[]{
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
                        selectTerms,
                        new String[]{chamados[i]},
                        null,
                        null,
                        null
                );

                cursor.moveToFirst();
                //preenche corridas
                if (cursor.getCount() > 0) {
                    String nrCelular = cursor.getString(7);
                    String phone = "";
                    String phone2 = "";
                    if (XmlUtils.nullToEmpty(nrCelular).length() > 0) {
                        // The stored number may hold two phones separated by "/ Tel2:". Example:
                        // "1234-5/ Tel2:6789 0" gives phone "1234" and phone2 "6789". Without a
                        // second part, phone2 stays empty.
                        String[] split = XmlUtils.nullToEmpty(nrCelular).split("\\/ Tel2:");
                        phone = split[0];

                        if (split.length > 1) {
                            phone2 = split[1];
                        }

                        // mantém apenas a parte antes do "-" ou, na falta dele, antes do espaço
                        String[] p_0 = phone.split("\\-");
                        if (p_0.length > 1) {
                            phone = p_0[0];
                        } else {
                            String[] p_1 = phone.split("\\ ");
                            if (p_1.length > 1) {
                                phone = p_1[0];
                            }
                        }

                        String[] p2_0 = phone2.split("\\-");
                        if (p2_0.length > 1) {
                            phone2 = p2_0[0];
                        } else {
                            // A value starting with a space yields an empty first part, so " 6789"
                            // becomes "".
                            String[] p2_1 = phone2.split("\\ ");
                            if (p2_1.length > 1) {
                                phone2 = p2_1[0];
                            }
                        }
                    }

                    // Column 7 is not read here; the phones parsed above take its place.
                    Chamado corrida = new Chamado
                            .ChamadoBuilder()
                            .setCdChamado(cursor.getInt(0))
                            .setCdFilial(cursor.getInt(1))
                            .setNrChamado(cursor.getString(2))
                            .setDsLogradouroOrigem(cursor.getString(3))
                            .setDsReferenciaOrigem(cursor.getString(4))
                            .setDsPreferencia(cursor.getString(5))
                            .setCdStatus(cursor.getInt(6))
                            .setNrTelefone1(phone)
                            .setNrTelefone2(phone2)
                            .setStRecusarCorrida(cursor.getInt(8))
                            .setCdTipoCalculoDistanciaPrecoFechado(cursor.getInt(9))
                            .setCdTipoCorridaRateioModo(cursor.getInt(10))
                            .setDsSimboloMonetario(cursor.getString(11))
                            .setStTerminalReFinalizacao(cursor.getInt(12))
                            .setStTerminalDesembarqueSenha(cursor.getInt(13))
                            .setNrKM(cursor.getString(14))
                            .setDsBoleto(cursor.getString(15))
                            .setStTerminalEmbarqueSenha(cursor.getInt(16))
                            .setCdTipoOperadoraCreditoPDAValidacao(cursor.getInt(17))
                            .setStTerminalKMObrigatorio(cursor.getInt(18))
                            .setDsLoginTerminal(cursor.getString(19))
                            .setDsSenhaTerminal(cursor.getString(20))
                            .setVlChamado(cursor.getString(21))
                            .setStGravaValida(cursor.getInt(22))
                            .setStBoletoImagem(cursor.getInt(23))
                            .setNrLatLngOrigem(cursor.getString(24))
                            .setNrLatLngDestino(cursor.getString(25))
                            .setCdTipoNavegacaoAuto(cursor.getInt(26))
                            .setCdTipoChamado(cursor.getString(27))
                            .setDsLogradouroDestino(cursor.getString(28))
                            .setDsObs(cursor.getString(29))
                            .build();

                    // preenche corridas (2)
                    corridas.add(corrida);
                }

                cursor.close();

            }

            this.corridas = corridas;

            int size = this.corridas.size();
            int cs = size - 1;
            Log.d("TamanhoListaCorrida", Integer.toString(size));

            if (cs > -1) {
                // Readiness is judged by the last ride only; earlier rides are not checked.
                if (!"".equals(((Chamado) this.corridas.get(cs)).getDsLogradouroOrigem()) && ((Chamado) this.corridas.get(cs)).getDsLogradouroOrigem() != null) {
                    // substitui os itens do adapter pelas corridas carregadas
                    MultiTypeAdapter adapter = corridaAdapter;
                    // The adapter's own list is cleared and refilled rather than replaced, so it
                    // keeps the instance it was built with.
                    ArrayList items = adapter.items;
                    items.clear();
                    items.addAll(this.corridas);
                    adapter.notifyDataSetChanged();

                    // identifica posicao do itém na lista selecionado anteriormante
                    int lastSelected = this.sph.getUltimoChamadoSelecionado();
                    int lastSelectedIndex = -1;
                    for (int cntLst = 0; cntLst < this.corridas.size(); cntLst++) {
                        Chamado c = (Chamado) this.corridas.get(cntLst);
                        if (c.getCdChamado() == lastSelected) {
                            lastSelectedIndex = cntLst;
                            break;
                        }
                    }

                    //se existe um selecionado
                    if (lastSelectedIndex > -1) this.showCorridaDetail(lastSelectedIndex);
                    retryParse = false;
                } else {
                    // The pass runs again later, so the main thread is not held while the address comes in.
                    retryHandler.postDelayed(retryLoad, 500L);
                    return;
                }
            }
        }

        tentativas = 0;

        // esconde o progresso e mostra o conteúdo
        ProgressBar progressBarEnd = (ProgressBar) getView().findViewById(R.id.progressBar);
        LinearLayout contentLayoutEnd = (LinearLayout) getView().findViewById(R.id.contentLayout);
        if (progressBarEnd != null || contentLayoutEnd != null) {
            progressBarEnd.setVisibility(View.GONE);
            contentLayoutEnd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        retryHandler.removeCallbacks(retryLoad);
    }

    /**
     * idx must be a valid index into corridas. Stores the ride as the last selected one and opens
     * its detail under the tag "dialogCorridaDetalhe", first handling any detail already open
     * under that tag.
     */
    public final void showCorridaDetail(int idx) {

        try {
            // verifica se a tela existe, se sim, dispensa sumindo com o fragment
            FragmentManager mFragmentManager = this.getParentFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

            // procura o pop-up da corrida já aberto
            Fragment prev = this.getParentFragmentManager().findFragmentByTag("dialogCorridaDetalhe");
            if (prev != null) {
                ((DialogFragment) prev).dismiss();
                mFragmentTransaction.remove(prev);
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Exceptions while handling the previous detail are only logged; the new detail is
            // still shown.
            Log.e("listacoletaentrega", e.getMessage());
        }

        //Aplica um novo fragment sobre o existente, o tela de detalhe do chamado.
        FragmentManager mFragmentManager = this.getParentFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        // cria uma nova tela do detalhe do chamada
        this.dialog = new ChamadoDetailFragment();
        this.dialog.activity = this.getActivity();

        // salva o chamado que está sendo selecionado para visualizar
        this.sph.setPreference("prefUltimoChamadoSelecionado", Integer.valueOf(((Chamado) this.corridas.get(idx)).getCdChamado()));

        Gson gson = new Gson();
        Bundle args = new Bundle();
        // The ride is passed as Gson JSON, together with the full shared id list.
        args.putString("jsonChamado", gson.toJson(this.corridas.get(idx)));
        args.putString("cdsChamadoCompartilhado", this.cdsChamadoCompartilhado);
        this.dialog.setArguments(args);

        mFragmentTransaction.add(dialog, "dialogCorridaDetalhe");
        mFragmentTransaction.commitAllowingStateLoss();
    }
}
