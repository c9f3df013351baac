/*
 * Shows one ride's details, its authorization fields and a pair of bottom action bars whose items
 * depend on the ride's status code. The ride is decoded from JSON arguments. Authorization rows
 * come from the local SQLite database, and getDadosAutorizado must run before carregaMenu because
 * it sets stManifestoRecebido. Most actions go through a ChamadoModulo, which is built only after
 * the connection service binds. Finalizing fetches reason options over HTTP, walks the user down
 * the parent/child tree, caches the chosen path locally, opens a document dialog, and on its close
 * calls onFinal, which unbinds, closes a sibling dialog and dismisses this one.
 */
package br.com.midemex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.R;
import br.com.midemex.adapter.ListaPessoaOcorrenciaAdapter;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.ChamadoAutorizacao;
import br.com.midemex.model.PessoaOcorrencia;
import br.com.midemex.modulo.ChamadoModulo;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.Utils;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Full-screen detail view of one ride, passed in the arguments as JSON. defineContexto is called
 * before the view is created, because onCreateView uses context at once; one the framework
 * recreates takes its host's. The context must be an AppCompatActivity.
 */
public class CorridaDetalheDialog extends DialogFragment {
    TextView textEndereco;
    TextView textEnderecoDestino;
    TextView textTelefone1;
    TextView textTelefone2;
    TextView textPreferencias;
    TextView textObs;
    TextView textRomaneio;

    LinearLayout ltClassificadores;

    BottomNavigationView bottomNav1;
    BottomNavigationView bottomNav2;
    Toolbar toolbar;

    /**
     * Decoded from the "jsonChamado" argument in onCreateView and read by nearly every method
     * afterwards, including the service callback and the background tasks.
     */
    Chamado chamado;
    ChamadoOcorrenciaDocumentoDialog chamadoOcorrenciaDocumentoDialog;
    /**
     * After getDadosAutorizado this holds the last row the cursor read, since each row overwrites
     * it. It is handed to ChamadoModulo and to the document dialog.
     */
    ChamadoAutorizacao chamadoAutorizacao;
    /**
     * Stays null until onServiceConnected runs. The Iniciar item and the start receiver skip their
     * call while it is null.
     */
    ChamadoModulo chamadoModulo;

    Dialog dialog;
    Context context;
    /**
     * Set at the end of onViewCreated. The finalization callback, nested several anonymous classes
     * deep, uses it to dismiss this dialog.
     */
    CorridaDetalheDialog self;
    Intent aimConServ;
    Handler mHandler;

    SQLiteDatabase db;
    SharedPreferences prefs;
    SharedPreferencesHelper preferencesHelper;
    SharedPreferencesHelper prefsHelperDB;

    /**
     * Non-null also means the service is bound and the three receivers are registered.
     * unbindFromService resets it to null.
     */
    ServiceConnection callConnectService = null;
    ConnectionServiceCall service;

    IntentFilter intentFilter;
    BroadcastReceiver csrCM;
    BroadcastReceiver csrLocal;
    String cdFilialAtual;
    BroadcastReceiver csrInicio;
    /**
     * Taken from the arguments and passed unchanged to the document dialog and to onFinal.
     */
    String cdsChamadoCompartilhado = "";

    /**
     * Flat list of every option from the last server reply, roots and children alike.
     * procurarFilhos searches it, and onPostExecute clears and refills it on each fetch.
     */
    ArrayList<PessoaOcorrencia> opcoesFinalizacao = new ArrayList<PessoaOcorrencia>();
    /**
     * Path of descriptions the user picked, one per level from root to leaf. It is replaced with a
     * new list each time Finalizar is tapped and is written into numbered columns by
     * cachearChamadoOcorrencia.
     */
    ArrayList<String> opcoesFinalizacaoSelecionadas = new ArrayList<>();

    /**
     * Starts true and is changed only for type "6" rides, from the authorization rows. carregaMenu
     * uses it to choose between the two phase-2 menus.
     */
    Boolean stManifestoRecebido = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_corrida_detalhe_dialog, container, false);
        mHandler = new Handler();
        // requireContext throws IllegalStateException if the fragment is not attached, so this
        // fallback only works once the fragment has a host.
        if (context == null) context = requireContext();
        aimConServ = new Intent(context, MideMexConnectionService.class);
        db = DbConnector.getHelper(context).getReadableDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        preferencesHelper = new SharedPreferencesHelper(prefs);
        // Settings read through this helper are keyed by branch code, as abrirMenu does with
        // cdFilialAtual.
        prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.full_screen_dialog);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // "0" is used when no current branch has been stored.
        cdFilialAtual = prefs.getString("prefCdFilialAtual", "0");

        textEndereco = v.findViewById(R.id.textEndereco);
        textEnderecoDestino = v.findViewById(R.id.textEnderecoDestino);
        textTelefone1 = v.findViewById(R.id.textTelefone1);
        textTelefone2 = v.findViewById(R.id.textTelefone2);
        textPreferencias = v.findViewById(R.id.textPreferencias);
        textObs = v.findViewById(R.id.textObs);
        textRomaneio = v.findViewById(R.id.textRomaneio);
        ltClassificadores = v.findViewById(R.id.ltClassificadores);

        bottomNav1 = v.findViewById(R.id.bottomNav1);
        bottomNav2 = v.findViewById(R.id.bottomNav2);

        // Both argument keys are expected. A fragment created without arguments fails here on
        // getArguments().
        cdsChamadoCompartilhado = getArguments().getString("cdsChamadoCompartilhado");
        String jsonChamado = getArguments().getString("jsonChamado");
        Gson gson = new Gson();
        chamado = gson.fromJson(jsonChamado, Chamado.class);

        // Stored as a string. The finalization callback clears it to "" once the ride is finished.
        preferencesHelper.setPreference("cdChamadoAberto", Integer.toString(chamado.getCdChamado()));
        toolbar = (Toolbar) v.findViewById(R.id.toolbar_id);

        ((AppCompatActivity)context).setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_36dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 marks that no ride is selected. The back-key handler writes the same value.
                preferencesHelper.setPreference("prefUltimoChamadoSelecionado", -1);
                getDialog().dismiss();
            }
        });

        bottomNav1.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Returning false keeps the tapped item from becoming the selected one, so the bar
                // acts as a row of action buttons rather than tabs.
                abrirMenu(item.getItemId());
                return false;
            }
        });
        // Both bars share the same dispatch. carregaMenu decides which items appear on which bar.
        bottomNav2.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                abrirMenu(item.getItemId());
                return false;
            }
        });

        return v;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no ride, the views keep their layout defaults, but the service is still bound
        // below.
        if(chamado != null) {
            toolbar.setTitle(chamado.getNrChamado());
            // Keeps the text that ends one character before the first hyphen. For example, "123 -
            // 4" has its hyphen at index 4, so substring(0, 3) gives "123".
            String numFormatado = chamado.getNrChamado().substring(0, (chamado.getNrChamado().indexOf("-")-1));
            textRomaneio.setText(numFormatado);

            // The order matters: this call sets stManifestoRecebido, which carregaMenu reads on
            // the next line.
            getDadosAutorizado(chamado.getCdChamado());
            carregaMenu(chamado.getCdStatus());

            textEndereco.setText(chamado.getDsLogradouroOrigem());
            textEnderecoDestino.setText(chamado.getDsLogradouroDestino());
            // Numbers shorter than two characters hide their view. The text is still set on it
            // below.
            if(chamado.getNrTelefone1().length() < 2) { textTelefone1.setVisibility(View.GONE); }
            if(chamado.getNrTelefone2().length() < 2) { textTelefone2.setVisibility(View.GONE); }
            textTelefone1.setText(chamado.getNrTelefone1());
            textTelefone2.setText(chamado.getNrTelefone2());
            textObs.setText(chamado.getDsObs());
            textPreferencias.setText(chamado.getDsPreferencia());
        }

        // Paired with unbindFromService in onDestroyView. It runs after getDadosAutorizado, so
        // ChamadoModulo receives the loaded authorization.
        bindToService();
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Only the key release of an uncanceled press is handled, so one press clears
                    // the selection once. Returning true consumes the key, and cancel() closes the
                    // dialog instead of the default handling.
                    if(event.getAction()==KeyEvent.ACTION_UP && !event.isCanceled()){
                        preferencesHelper.setPreference("prefUltimoChamadoSelecionado", -1);
                        arg0.cancel();
                        return true;
                    }
                }
                return false;
            }});

        self = this;
    }

    public void defineContexto(Context context) {
        this.context = context;
    }

    @Override
    public void onDestroyView() {
        // Runs before super. If the finalization callback has already unbound, this call does
        // nothing.
        unbindFromService();
        super.onDestroyView();
    }

    /**
     * Rebuilds the classifier list from scratch for the given ride. Each row's description is
     * split into label/value pairs that are appended as text views, and each row also updates
     * chamadoAutorizacao and, for type "6" rides, stManifestoRecebido.
     */
    public void getDadosAutorizado(int cdChamado) {
        ltClassificadores.removeAllViews();

        int stInicio;
        int stFinal;

        //supondo que o último registro é o inserido mais recentemente
        Cursor cursor = db.query("TbChamadoAutorizacao", new String[]{"cdCorridaAutorizacao,dsSenha,dsAutorizacao,stInicio,stFinal"}, "cdChamado=" + cdChamado, null, null, null, null);

        // With no rows, the layout stays empty and chamadoAutorizacao and stManifestoRecebido keep
        // their previous values.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                stInicio = cursor.getInt(3);
                stFinal = cursor.getInt(4);

                ChamadoAutorizacao.ChamadoAutorizacaoBuilder builder = new ChamadoAutorizacao.ChamadoAutorizacaoBuilder();
                chamadoAutorizacao = builder
                        .setCdChamadoAutorizacao(cursor.getInt(0))
                        .setDsSenha(cursor.getString(1))
                        .setDsAutorizacao(cursor.getString(2))
                        .build();

                // Each row overwrites the flag, so the last row decides it. For example, rows
                // described "Manifesto ..." then "Nota ..." leave it false, and the phase 2_2 menu
                // is shown.
                if(chamado.getCdTipoChamado().equals("6")) {
                    if (chamadoAutorizacao.getDsAutorizacao().toLowerCase().indexOf("manifesto") > -1) {
                        stManifestoRecebido = true;
                    } else {
                        stManifestoRecebido = false;
                    }
                }

                // Classifica a autorização
                String[] listaDados = chamadoAutorizacao.getDsAutorizacao().split(" / ");
                // Each piece is expected to read like "<strong>Label</strong> value" followed by
                // one trailing character, which is dropped.
                for(int i = 0; i < listaDados.length; i++) {
                    // The +8 skips the 8-character "<strong>" tag, and the +10 on the next line
                    // skips "</strong> ". For example, "<strong>NF</strong> 123;" gives campo "NF"
                    // and valor "123".
                    String campo = listaDados[i].substring(listaDados[i].indexOf("<strong>")+8, listaDados[i].indexOf("</strong>"));
                    String valor = listaDados[i].substring(listaDados[i].indexOf("</strong> ")+10, listaDados[i].length()-1);
                    criaCampoClassificador(campo, valor, ltClassificadores);
                }

                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Appends a bold 18sp title followed by an 18sp content line, in that order, to the given
     * layout. Repeated calls stack pairs vertically.
     */
    public void criaCampoClassificador(String classificador, String conteudo, LinearLayout layout) {
        TextView txtCampo = new TextView(context);
        txtCampo.setTypeface(Typeface.DEFAULT_BOLD);
        txtCampo.setTextSize(18);
        txtCampo.setText(classificador);

        //Verifica se o titulo já existe
        if (txtCampo.getParent() != null)
            ((ViewGroup)txtCampo.getParent()).removeView(txtCampo);

        layout.addView(txtCampo);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the bottom margin is set, which separates each content line from the next title.
        params.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.margin_medium));
        // constantes com valores: 0=esquerda, 1=top, 2=direita, 3=baixo

        TextView txtCampoInfo = new TextView(context);
        txtCampoInfo.setText(conteudo);
        txtCampoInfo.setTextSize(18);
        txtCampoInfo.setLayoutParams(params);

        //Verifica se o conteudo já existe
        if (txtCampoInfo.getParent() != null)
            ((ViewGroup)txtCampoInfo.getParent()).removeView(txtCampoInfo);

        layout.addView(txtCampoInfo);
    }

    /**
     * Binds with BIND_AUTO_CREATE, so the service is created if it is not running. Three receivers
     * are registered on LocalBroadcastManager, so only broadcasts sent inside this app process
     * reach them. ChamadoModulo is built with the ride and authorization as they are when the
     * service connects.
     */
    private void bindToService() {
        // The listener is created again only after unbindFromService has reset it to null.
        if (callConnectService == null) {
            callConnectService = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder boundService) {
                    service = ConnectionServiceCall.Stub
                            .asInterface(boundService);
                    chamadoModulo = new ChamadoModulo(context, service, chamado, chamadoAutorizacao);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only the binder is cleared. chamadoModulo keeps the module built on the old
                    // connection.
                    service = null;
                }
            };
        }

        context.bindService(aimConServ, callConnectService,
                Context.BIND_AUTO_CREATE);

        csrInicio = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (chamadoModulo != null) {
                    chamadoModulo.onInicio(null);
                }
            }
        };
        intentFilter = new IntentFilter();
        intentFilter.setPriority(10);
        intentFilter.addAction("br.com.midemex.ABRE_CORRIDA_INICIO");
        // The intentFilter field is replaced before each registration, so every receiver has its
        // own filter with one action.
        LocalBroadcastManager.getInstance(context).registerReceiver(csrInicio, intentFilter);

        csrLocal = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                chamadoModulo.onLocal(null, null);
            }
        };
        intentFilter = new IntentFilter();
        intentFilter.setPriority(10);
        intentFilter.addAction("br.com.midemex.ABRE_CORRIDA_LOCAL");
        LocalBroadcastManager.getInstance(context).registerReceiver(csrLocal, intentFilter);

        csrCM = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The alert is built on the fragment's stored context rather than the receiver's
                // context parameter, which is used only for string resources.
                AlertDialog.Builder builder = new AlertDialog.Builder(CorridaDetalheDialog.this.context);

                // The text comes from the "dsMsg" extra. The OK button has an empty handler and
                // simply closes the alert.
                builder.setMessage(intent.getStringExtra("dsMsg"));
                builder.setNeutralButton(context.getResources().getString(R.string.btnOK),
                                         new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface arg0, int arg1) {
                                             }
                                         });
                builder.setTitle(context.getResources().getString(R.string.textAtencao));
                builder.show();
            }
        };
        intentFilter = new IntentFilter();
        intentFilter.setPriority(10);
        intentFilter.addAction("br.com.midemex.CORRIDA_MSG");
        LocalBroadcastManager.getInstance(context).registerReceiver(csrCM, intentFilter);
    }

    /**
     * Does nothing if bindToService never ran. In this class it is called from the
     * finalization callback and when the view is destroyed.
     */
    private void unbindFromService() {
        if (callConnectService != null) {
            // All three receivers are removed together with the unbind, under the same guard,
            // because bindToService registered them together.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(csrCM);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(csrLocal);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(csrInicio);
            context.unbindService(callConnectService);
            // Resetting to null makes a second call, such as finalization followed by
            // onDestroyView, do nothing.
            callConnectService = null;
        }
    }

    /**
     * Dispatches a tapped bottom-bar item by its id. Unknown ids fall through to default and do
     * nothing.
     */
    void abrirMenu(int id) {
        String nomeNavegador;
        String cdStatus;
        switch(id) {
            case R.id.navComunicacaoCentral:
                chamadoModulo.onAbreComunicacaoBase();
                break;
            case R.id.navConfirmacoesServico:
                chamadoModulo.onAbreComunicacao();
                break;
            case R.id.navDarPrevisao:
                // The forecast setting is looked up per current branch, with "" when it is absent.
                cdStatus = prefsHelperDB.getPreference(cdFilialAtual, "prefChaTempo", "");
                chamadoModulo.onPrevisao(cdStatus);
                break;
            case R.id.navFinalizar:
                // A fresh list keeps picks from an earlier, abandoned attempt out of this one. The
                // options dialog opens only after the request finishes.
                opcoesFinalizacaoSelecionadas = new ArrayList<>();
                getOpcoesFinalizacao();
                break;
            case R.id.navHistorico:
                chamadoModulo.onHistorico();
                break;
            case R.id.navIniciar:
                if (chamadoModulo != null) {
                    chamadoModulo.onInicio(null);
                }
                break;
            case R.id.navLocal:
                // After a local update, the callback redraws the bars for the returned status. The
                // authorization variant of the callback does nothing.
                chamadoModulo.onLocal(null, new ChamadoModulo.OnLocalCallback() {
                    @Override
                    public void callback(int cdStatus) {
                        carregaMenu(cdStatus);
                    }

                    @Override
                    public void callbackComAutorizacao(int cdStatus) {

                    }
                });
                break;
            case R.id.navNavegar:
                // The preferred navigation app name, or "" when none is set.
                nomeNavegador = prefs.getString("prefNavegadorGPSKey", "");
                chamadoModulo.onNavegar(nomeNavegador);
                break;
            case R.id.navRecusarCorrida:
                chamadoModulo.onRecusar(null);
                break;
            default:
                break;
        }
    }

    /**
     * Both bars inflate the same menu and each hides one group, so grupoMenu1 shows on bar 1 and
     * grupoMenu2 on bar 2. Statuses 3 and 22 use phase 2, with the 2_2 variant for type "6" rides
     * without a manifesto. Status 4 uses phase 3, and 5, 217 and 301 hide both bars. Any other
     * status shows phase 1 on bar 1 only.
     */
    void carregaMenu(int cdStatus) {
        bottomNav1.setVisibility(View.VISIBLE);
        bottomNav2.setVisibility(View.VISIBLE);
        if(cdStatus == 3) {
            // Inflating adds items to the existing menu, so status 3 inflates only when navLocal
            // is not already present. This matters because the navLocal callback can call this
            // method again.
            if(bottomNav1.findViewById(R.id.navLocal) == null) {
                if(chamado.getCdTipoChamado().equals("6")) {
                    if (stManifestoRecebido) {
                        bottomNav1.inflateMenu(R.menu.detalhe_corrida_fase_2_menu);
                        bottomNav2.inflateMenu(R.menu.detalhe_corrida_fase_2_menu);
                    } else {
                        bottomNav1.inflateMenu(R.menu.detalhe_corrida_fase_2_2_menu);
                        bottomNav2.inflateMenu(R.menu.detalhe_corrida_fase_2_2_menu);
                    }
                } else {
                    bottomNav1.inflateMenu(R.menu.detalhe_corrida_fase_2_menu);
                    bottomNav2.inflateMenu(R.menu.detalhe_corrida_fase_2_menu);
                }
                bottomNav1.getMenu().setGroupVisible(R.id.grupoMenu2, false);
                bottomNav2.getMenu().setGroupVisible(R.id.grupoMenu1, false);
            }
        } else if(cdStatus == 4) {
            bottomNav1.inflateMenu(R.menu.detalhe_corrida_fase_3_menu);
            bottomNav2.inflateMenu(R.menu.detalhe_corrida_fase_3_menu);
            bottomNav1.getMenu().setGroupVisible(R.id.grupoMenu2, false);
            bottomNav2.getMenu().setGroupVisible(R.id.grupoMenu1, false);
        } else if(cdStatus == 5 || cdStatus == 217 || cdStatus == 301) {
            bottomNav1.setVisibility(View.GONE);
            bottomNav2.setVisibility(View.GONE);
        } else if(cdStatus == 22) {
            if(chamado.getCdTipoChamado().equals("6")) {
                if (stManifestoRecebido) {
                    bottomNav1.inflateMenu(R.menu.detalhe_corrida_fase_2_menu);
                    bottomNav2.inflateMenu(R.menu.detalhe_corrida_fase_2_menu);
                } else {
                    bottomNav1.inflateMenu(R.menu.detalhe_corrida_fase_2_2_menu);
                    bottomNav2.inflateMenu(R.menu.detalhe_corrida_fase_2_2_menu);
                }
            } else {
                bottomNav1.inflateMenu(R.menu.detalhe_corrida_fase_2_menu);
                bottomNav2.inflateMenu(R.menu.detalhe_corrida_fase_2_menu);
            }
            bottomNav1.getMenu().setGroupVisible(R.id.grupoMenu2, false);
            bottomNav2.getMenu().setGroupVisible(R.id.grupoMenu1, false);
        } else {
            bottomNav1.inflateMenu(R.menu.detalhe_corrida_fase_1_menu);
            bottomNav2.setVisibility(View.GONE);
            // A value of 0 hides the refuse action from the phase-1 menu.
            if(chamado.getStRecusarCorrida() == 0) {
                bottomNav1.getMenu().findItem(R.id.navRecusarCorrida).setVisible(false);
            }
        }
    }

    /**
     * Shows one level of reason options in an alert. Each pick is appended to
     * opcoesFinalizacaoSelecionadas. If the pick has children, this method recurses with them;
     * otherwise the path is cached and the document dialog opens. The alert for the current level
     * is dismissed after every pick.
     */
    void abrirMenuFinalizacao(ArrayList<PessoaOcorrencia> listaFinalizacao) {
        ListaPessoaOcorrenciaAdapter listaPessoaOcorrenciaAdapter = new ListaPessoaOcorrenciaAdapter(getDialog().getContext(), listaFinalizacao);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle(context.getResources().getString(R.string.textDefinaMotivo));

        View layoutsView = getDialog().getLayoutInflater().inflate(R.layout.list_view_generica, null);
        alertDialogBuilder.setView(layoutsView);

        // The alert is shown before the list is wired up. The adapter and click listener are
        // attached to the view it already displays.
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

        ListView listView = (ListView)layoutsView.findViewById(R.id.listView);

        listView.setAdapter(listaPessoaOcorrenciaAdapter);

        listView.setOnItemClickListener(
                new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                        PessoaOcorrencia ocorrenciaSelecionada = listaPessoaOcorrenciaAdapter.getItem(position);
                        // Se tiver filhos, eles serão mostrados
                        ArrayList<PessoaOcorrencia> filhos = procurarFilhos(ocorrenciaSelecionada);
                        // The description is added before checking for children, so the list ends
                        // in root-to-leaf order. For example, picking "A" (id 10) and then its
                        // child "A1" (cdPai 10, no children) gives ["A", "A1"].
                        opcoesFinalizacaoSelecionadas.add(ocorrenciaSelecionada.getDsMotivoOcorrencia());
                        if(filhos.size() > 0){
                            abrirMenuFinalizacao(filhos);
                        } else {
                            // The cache task runs in the background while the document dialog
                            // opens, and neither waits for the other.
                            new cachearChamadoOcorrencia().execute();

                            // Using the child fragment manager makes the document dialog belong to
                            // this dialog.
                            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

                            chamadoOcorrenciaDocumentoDialog = new ChamadoOcorrenciaDocumentoDialog(opcoesFinalizacaoSelecionadas,
                                                                                                    chamado,
                                                                                                    service,
                                                                                                    chamadoAutorizacao,
                                                                                                    cdsChamadoCompartilhado);
                            ChamadoOcorrenciaDocumentoDialog.ChamadoOcorenciaDocumentoInterface listenerOcorrencia =
                                    new ChamadoOcorrenciaDocumentoDialog.ChamadoOcorenciaDocumentoInterface() {
                                @Override
                                public void onDialogClose(String nrRecibo) {
                                        // onFinal receives the receipt number from the document
                                        // dialog. Its callback unbinds before dismissing, so the
                                        // unbind in onDestroyView then does nothing.
                                        chamadoModulo.onFinal(cdsChamadoCompartilhado, nrRecibo, new ChamadoModulo.OnFinalCallback() {
                                            @Override
                                            public void executar() {
                                                preferencesHelper.setPreference("cdChamadoAberto", "");
                                                unbindFromService();
                                                fechaCorridaDetFrota();
                                                self.dismiss();
                                            }
                                        });
                                }
                            };

                            chamadoOcorrenciaDocumentoDialog.setOnDialogClose(listenerOcorrencia);
                            chamadoOcorrenciaDocumentoDialog.defineContexto(context);
                            chamadoOcorrenciaDocumentoDialog.show(ft, "dialogChamadoOcorrenciaDocumento");
                        }

                        alert.dismiss();
                    }
                }
        );
    }

    /**
     * Linear scan of the full option list for entries whose cdPai equals the picked option's
     * cdPessoaOcorrencia. An empty result marks the pick as a leaf.
     */
    ArrayList<PessoaOcorrencia> procurarFilhos(PessoaOcorrencia ocorrenciaSelecionada) {
        ArrayList<PessoaOcorrencia> filhos = new ArrayList<>();
        for(int i = 0; i < opcoesFinalizacao.size(); i++) {
            if(opcoesFinalizacao.get(i).getCdPai() == ocorrenciaSelecionada.getCdPessoaOcorrencia()) {
                filhos.add(opcoesFinalizacao.get(i));
            }
        }

        return filhos;
    }

    /**
     * Results arrive in the task's onPostExecute, which opens the root-level options menu.
     */
    void getOpcoesFinalizacao() {
        new CorridaDetalheDialog.requestOpcoesFinalizacao().execute( "https://apipda.example/WsService/WsTerminal.asmx/GetListaPessoaOcorrencia" );
    }

    /**
     * Dismisses and removes the dialog tagged "dialogCorridaColetaEntrega" in a single
     * transaction. When that tag is not found, the commit carries no operations. A fragment found
     * under that tag must be a DialogFragment for the cast to succeed.
     */
    public void fechaCorridaDetFrota() {
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        Fragment prev = getParentFragmentManager().findFragmentByTag("dialogCorridaColetaEntrega");

        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
            ft.remove(prev);
        }

        ft.commit();
    }

    @Override
    public int getTheme() {
        // The framework applies this full-screen theme when it builds the dialog.
        return R.style.DialogThemeFullScreen;
    }

    /**
     * Posts the branch and ride codes as a form field named dsXML and returns the response text,
     * or "" if any exception occurs. onPostExecute treats "" as having no options.
     */
    private class requestOpcoesFinalizacao extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... dados) {
            String retorno = "";
            String urlServer;

            try {
                urlServer = dados[0];
                // For example, branch 2 and ride 55 give
                // "dsXML=<data><cdFilial>2</cdFilial><cdCorrida>55</cdCorrida></data>".
                String dsXML = "dsXML=<data>" +
                        "<cdFilial>" + chamado.getCdFilial() + "</cdFilial>";

                dsXML = dsXML + "<cdCorrida>" + chamado.getCdChamado() + "</cdCorrida>";

                dsXML = dsXML + "</data>";

                // The Content-Length header below uses this UTF-8 byte count, not the character
                // count.
                byte[] postDataBytes = dsXML.getBytes(Charset.forName("UTF-8"));
                int postDataLength = postDataBytes.length;

                URL url = new URL(urlServer);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                urlConnection.setDoOutput(false);

                // Each of connecting and reading fails after 15 seconds, which ends up as the
                // empty result.
                urlConnection.setConnectTimeout(15000);
                urlConnection.setReadTimeout(15000);

                try( DataOutputStream wr = new DataOutputStream( urlConnection.getOutputStream())) {
                    wr.write( postDataBytes );
                }

                urlConnection.connect();

                try (BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        // Every line, including the last, gets a trailing "\n".
                        retorno = retorno + line + "\n";
                    }
                } finally {
                    // The connection is released in finally, whether or not reading succeeds.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            return retorno;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Runs on the UI thread. It refills the flat option list, collects root options (cdPai 0)
         * separately, and in finally always opens the menu, even when the reply is empty or
         * parsing fails partway, using the roots collected so far.
         */
        protected void onPostExecute(String result) {
            ArrayList<PessoaOcorrencia> opFinalizacao = new ArrayList<>();
            try {
                opcoesFinalizacao.clear();
                if(!result.equals("")) {
                    Element raiz = Utils.textToXML(result);

                    int numReg = raiz.getElementsByTagName("ObPessoaOcorrencia").getLength();

                    for (int i = 0; i < numReg; i++) {
                        // The i-th match of each tag is taken as the i-th record's field. This
                        // assumes every ObPessoaOcorrencia record carries exactly one of each tag,
                        // in the same order.
                        String cdPessoaOcorrencia = raiz.getElementsByTagName("CdPessoaOcorrencia").item(i).getChildNodes().item(0).getNodeValue();
                        String cdPessoa = raiz.getElementsByTagName("CdPessoa").item(i).getChildNodes().item(0).getNodeValue();
                        String cdTipoOcorrencia = raiz.getElementsByTagName("CdTipoOcorrencia").item(i).getChildNodes().item(0).getNodeValue();
                        String cdPai = raiz.getElementsByTagName("CdPai").item(i).getChildNodes().item(0).getNodeValue();
                        String dsMotivoOcorrencia = raiz.getElementsByTagName("DsMotivoOcorrencia").item(i).getChildNodes().item(0).getNodeValue();

                        PessoaOcorrencia pessoaOcorrencia = new PessoaOcorrencia.PessoaOcorrenciaBuilder()
                                .setCdPessoaOcorrencia(Integer.parseInt(cdPessoaOcorrencia))
                                .setCdPessoa(Integer.parseInt(cdPessoa))
                                .setCdTipoOcorrencia(Integer.parseInt(cdTipoOcorrencia))
                                .setCdPai(Integer.parseInt(cdPai))
                                .setDsMotivoOcorrencia(dsMotivoOcorrencia)
                                .build();

                        opcoesFinalizacao.add(pessoaOcorrencia);

                        // A cdPai of 0 marks a top-level option shown first. All other options are
                        // reached only through procurarFilhos.
                        if(pessoaOcorrencia.getCdPai()== 0) {
                            opFinalizacao.add(pessoaOcorrencia);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                abrirMenuFinalizacao(opFinalizacao);
            }
        }
    }

    /**
     * Replaces the ride's cached row with one holding cdTipoOcorrencia 1 and the picked path as
     * dsMotivoOcorrencia1..n. For example, ["A", "A1"] gives dsMotivoOcorrencia1 = "A" and
     * dsMotivoOcorrencia2 = "A1". It returns "1" on success and "0" on an Exception, but
     * onPostExecute ignores the result.
     */
    private class cachearChamadoOcorrencia extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... dados) {
            String retorno = "0";

            try {
                // Deleting first leaves the ride with a single cached row after the insert below.
                db.delete("TbChamadoOcorrencia", "cdChamado = '" + chamado.getCdChamado() + "'",null);

                ContentValues valores = new ContentValues();
                valores.put("cdChamado", chamado.getCdChamado());
                valores.put("cdTipoOcorrencia", 1);
                for (int i = 0; i < opcoesFinalizacaoSelecionadas.size(); i++) {
                    valores.put("dsMotivoOcorrencia" + (i+1), opcoesFinalizacaoSelecionadas.get(i));
                }

                db.insert("TbChamadoOcorrencia", null, valores);
                valores.clear();

                retorno = "1";
            } catch (Exception e) {
                System.out.println(e.getMessage());
            } catch (Throwable e) {
                retorno = "1";
            }

            return retorno;
        }

        protected void onProgressUpdate(Integer... progress) {
        }

        protected void onPostExecute(String result) {
        }
    }
}
