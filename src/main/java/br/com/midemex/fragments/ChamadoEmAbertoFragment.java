/*
 * Shows the open calls kept in the local table TbChamadoEmAberto and lets the user confirm one,
 * which sends an XML message through the bound MideMexConnectionService. tpChamado picks which
 * rows are shown: "PROG" shows scheduled calls (stProgramada 1), and any other value shows the
 * others (stProgramada 0). When the view is created, the fragment binds the service, asks the host
 * activity to start its timers, and polls the ListaAgenda count every 10 seconds for the "linked"
 * button. Four parallel lists hold the rows, and they share one index with the ListView position.
 * Most public methods post their UI work with runOnUiThread, so they can be called from other
 * threads, and the helpers that delegate to PasQtrsEChamadosEmAbertoActivity do nothing under any
 * other host.
 */
package br.com.midemex.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.midemex.PasQtrsEChamadosEmAbertoActivity;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.dialog.ListaAgenda;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.Alertas;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ChamadoEmAbertoFragment extends Fragment {
    View currentView = null;
    private Context context = null;
    final String DEBUG_TAG = "ChamadoEmAberto";
    String XML;
    private ServiceConnection callConnectService = null;
    /**
     * chatList, chatJIDs, chatFiliais and chatIds are filled row by row together in montarListagem
     * and trimmed at the same index in confirmaChamado, so position i in each one refers to the
     * same call.
     */
    private final ArrayList<String> chatList = new ArrayList<>();
    private final ArrayList<String> chatJIDs = new ArrayList<>();
    private final ArrayList<String> chatFiliais = new ArrayList<>();
    private final ArrayList<String> chatIds = new ArrayList<>();
    private ListView lv;
    /**
     * Replaced by a new adapter on every rebuild; anonymous runnables read this field when they
     * run, not when they are posted.
     */
    private ArrayAdapter adapter;
    /**
     * Read from prefFontSizeKey with default "1"; it chooses the text size in getView and the row
     * layout in confirmaChamado.
     */
    private String nrFonte;
    /**
     * Alternates between "Parar" and "Iniciar"; ControleTempo flips it, and onCount shows it and
     * picks the button colour from it.
     */
    private String dsCtrTimer = "Parar";
    SQLiteDatabase db;
    private SharedPreferences prefs;
    private TextView btnChamadoAtualizacao;
    private ConnectionServiceCall service;
    AlertDialog dialogBCA;
    private SharedPreferencesHelper prefsHelperDB;
    ListaAgenda listaAgenda = null;
    /**
     * A single thread used only for the agenda-count poll; onDestroy shuts it down.
     */
    ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> agendadosFuture;
    ChamadoEmAbertoFragment chaEm;
    /**
     * Defaults to "QRV" and may be replaced from the fragment arguments; only the exact value
     * "PROG" changes the query filter, the confirm code and the dialog text.
     */
    private String tpChamado = "QRV";
    String cdFilialAtual = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The database and preferences are opened here, before any view exists; montarListagem and
        // onListViewItemClick depend on them.
        db = DbConnector.getHelper(getContext()).getWritableDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(getContext()).getWritableDatabase());
        if (getArguments() != null) {
            tpChamado = getArguments().getString("tpChamado");
        }

        return inflater.inflate(R.layout.taxi_chamadoemaberto, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View currentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(currentView, savedInstanceState);
        this.currentView = currentView;
        context = getContext();
        listaAgenda = new ListaAgenda(context);
        chaEm = this;
        TextView btnFechar = (TextView) currentView.findViewById(R.id.btnFecharChamadoEmAberto);
        btnFechar.setVisibility(View.GONE);
        btnChamadoAtualizacao = (TextView) currentView.findViewById(R.id.btnChamadoAtualizacao);
        Button btnVinculadas = (Button) currentView.findViewById(R.id.btnVinculadas);
        // Only scheduled-call mode shows the linked-calls button; otherwise it keeps its layout
        // visibility.
        if (tpChamado.equals("PROG")) {
            btnVinculadas.setVisibility(View.VISIBLE);
        }
        btnVinculadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                abrirListaAgenda();
            }
        });
        cdFilialAtual = prefs.getString("prefCdFilialAtual", "");
        this.nrFonte = prefs.getString("prefFontSizeKey", "1");
        lv = (ListView) currentView.findViewById(R.id.lstChamadoEmAberto);
        lv.setFooterDividersEnabled(false);
        lv.setVisibility(View.VISIBLE);
        if (XML == null) {
            XML = "";
        }
        // Rows left from an earlier view are dropped, so the list stays empty until montarListagem
        // reads new rows; a failed delete is only logged.
        try {
            db.delete("TbChamadoEmAberto", null, null);
        } catch (Exception e) {
            Log.e(DEBUG_TAG, e.getMessage());
        }

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                onListViewItemClick(position);

            }
        });

        btnFechar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    close();
                } catch (Throwable tr) {
                    Log.e(DEBUG_TAG, tr.getMessage());
                }
            }
        });
        btnChamadoAtualizacao.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    atualizarBotao("");
                } catch (Throwable tr) {
                    Log.e(DEBUG_TAG, tr.getMessage());
                }
            }
        });

        // Criar listener da conexão com o serviço
        if (callConnectService == null) {
            callConnectService = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder boundService) {
                    // Conectar na interface de serviço
                    service = ConnectionServiceCall.Stub.asInterface(boundService);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    service = null;
                }
            };
        }

        Intent intent_login = new Intent(context, MideMexConnectionService.class);
        intent_login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Conectar com o serviço

        context.bindService(intent_login, callConnectService, Context.BIND_AUTO_CREATE);
        // The host starts its call-request timer, and the refresh button stays disabled with the
        // wait text until montarListagem(true) or enableBotaoRequisicao enables it again.
        enableTimerRequisicaoChamado();
        btnChamadoAtualizacao.setText(context.getResources().getString(R.string.textChaEmAbertoAguarde));
        btnChamadoAtualizacao.setEnabled(false);
        // Cancels an earlier poll so that a second onViewCreated on the same instance does not
        // leave two polls running.
        if (agendadosFuture != null) {
            agendadosFuture.cancel(false);
        }
        // Runs at once and then every 10 seconds. The count query runs on the executor thread, and
        // only the label update moves to the UI thread; for example, 3 scheduled calls give the
        // textVinculadas string followed by " (3)".
        agendadosFuture = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                int qtdCorridasAgendadas = listaAgenda.getChamadosAgendados().getCount();
                // getActivity is null once the fragment is detached; the tick then skips the UI
                // update.
                if (getActivity() == null) return;
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // context is cleared in onDestroy, so a tick that is already queued does
                        // nothing afterwards.
                        if (context != null) {
                            btnVinculadas.setText(getString(R.string.textVinculadas) + " (" + qtdCorridasAgendadas + ")");
                        }
                    }
                });
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // context is set only in onViewCreated, so this unbinds only when onViewCreated ran and
        // the connection object exists.
        if (context != null && callConnectService != null) {
            context.unbindService(callConnectService);
        }
        // context is cleared before close and the executor shutdown, so any UI callback still
        // queued finds it null and skips its work.
        this.context = null;
        this.close();
        // Blocks the calling thread for up to 800 ms while the poll stops.
        shutDownExecutor();
    }

    /**
     * A non-empty argument first overwrites the stored state, and the UI-thread block then flips
     * it. For example, "Parar" turns the button red, stops the QRV timer, stores "Iniciar" and
     * shows "n - Iniciar"; a later call with "" turns it green, stores "Parar" and restarts the
     * timer.
     */
    public void ControleTempo(String dsCtrTimer, final int nrCtrReq) {
        if (!dsCtrTimer.equals("")) {
            this.dsCtrTimer = dsCtrTimer;
        }
        if (getActivity() == null) return;
        requireActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (ChamadoEmAbertoFragment.this.dsCtrTimer.equals("Parar")) {
                    btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_red);
                    disableTimer();
                    ChamadoEmAbertoFragment.this.dsCtrTimer = "Iniciar";
                    onCount(nrCtrReq);
                } else {
                    btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_green);
                    ChamadoEmAbertoFragment.this.dsCtrTimer = "Parar";
                    enableTimer();
                }
            }
        });
    }

    /**
     * The colour follows the current state: green while it is "Parar" (timer running) and red
     * otherwise; the label reads, for example, "5 - Parar".
     */
    public void onCount(final int nrCtrReq) {
        if (getActivity() == null) return;
        requireActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (dsCtrTimer.equals("Parar")) {
                    btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_green);
                } else {
                    btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_red);
                }
                btnChamadoAtualizacao.setText(nrCtrReq + " - " + dsCtrTimer);
            }
        });
    }

    /**
     * A yellow countdown with the wait text; it also checks the button for null because it may be
     * called before onViewCreated has found it.
     */
    public void onCountOut(final int nrCtrOut) {
        if (btnChamadoAtualizacao == null || getActivity() == null) return;
        requireActivity().runOnUiThread(new Runnable() {
            public void run() {
                btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_yellow);
                if (context != null)
                    btnChamadoAtualizacao.setText(nrCtrOut + " - " + context.getResources().getString(R.string.textChaEmAbertoAguarde));
            }
        });
    }

    /**
     * Disables the button until enableBotaoRequisicao or montarListagem(true) enables it again.
     */
    public void atualizarBotaoAguarde() {
        if (getActivity() == null) return;
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnChamadoAtualizacao.setText("Aguarde...");
                btnChamadoAtualizacao.setEnabled(false);
            }
        });
    }

    public void enableBotaoRequisicao() {
        if (getActivity() == null) return;
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnChamadoAtualizacao.setEnabled(true);
            }
        });
    }

    /**
     * Fills the four lists on the calling thread from rows of the current mode, nearest first.
     * Only when atualizarContador is true does it report the count, rebuild the adapter and
     * re-enable the button; with false only the backing lists change.
     */
    public void montarListagem(boolean atualizarContador) {
        String sql = "SELECT cdChamado,dsChamado,dsJIDUsuario,cdFilial,cdPAOrigem,stProgramada" +
                " FROM TbChamadoEmAberto WHERE 1=1";
        if (tpChamado.equals("PROG")) {
            sql += " AND stProgramada=\"1\"";
        } else {
            sql += " AND stProgramada=\"0\"";
        }
        // vlDistancia may use a comma as the decimal mark, so it is turned into a number before
        // sorting. For example, "2,5" becomes 2.5 and comes before "10,0", which becomes 10.0,
        // unlike text order.
        sql += " ORDER BY cast(replace(vlDistancia, ',', '.') as real) asc";
        Cursor c = db.rawQuery(sql, null);
        chatList.clear();
        chatJIDs.clear();
        chatFiliais.clear();
        chatIds.clear();
        // On an empty result moveToFirst fails, isAfterLast is true, the loop is skipped, and the
        // lists and count are all empty or zero.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            chatList.add(c.getString(1));
            chatIds.add(c.getString(0));
            chatJIDs.add(c.getString(2));
            chatFiliais.add(c.getString(3));
            c.moveToNext();
        }
        int countChamados = c.getCount();
        c.close();
        if (atualizarContador) {
            atualizaContadorChamadosEmAberto(countChamados);
            // The lists were cleared and refilled above, so the adapter that is still attached is
            // told before it is replaced.
            if (getActivity() != null && adapter != null) {
                requireActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            // Every rebuild wraps the same chatList; getView turns newlines into <br> and renders
            // each row as HTML.
            adapter = new ArrayAdapter<String>(context, R.layout.lv_chamado_aberto, R.id.tvChamadoEmAberto, chatList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view.findViewById(R.id.tvChamadoEmAberto);
                    String original = chatList.get(position).replace("\n", "<br>");
                    // The flag form of fromHtml exists from API 24 (N); older devices use the
                    // one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        textView.setText(Html.fromHtml(original, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        textView.setText(Html.fromHtml(original));
                    }
                    // The size in sp comes from nrFonte: "1"→23, "2"→27, "3"→30, and any other
                    // value, "0" included, keeps 20.
                    float tamanhoFonte = 20F;
                    switch (nrFonte) {
                        case "1":
                            tamanhoFonte = 23F;
                            break;
                        case "2":
                            tamanhoFonte = 27F;
                            break;
                        case "3":
                            tamanhoFonte = 30F;
                            break;
                    }
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanhoFonte);
                    return view;
                }
            };
            if (getActivity() == null) return;
            requireActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // setAdapter would jump back to the top, so the first visible index and its
                    // pixel offset are saved and restored; for example, index 4 at top -12 gives
                    // setSelectionFromTop(4, -12).
                    int index = lv.getFirstVisiblePosition();
                    View v = lv.getChildAt(0);
                    int top = (v == null) ? 0 : (v.getTop());
                    lv.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    lv.setSelectionFromTop(index, top);
                    btnChamadoAtualizacao.setEnabled(true);
                }
            });
        }
    }

    /**
     * Returns at once after onDestroy has cleared context. Otherwise it sends the confirmation,
     * removes the row from the lists and the table, and rebuilds the listing.
     */
    public void confirmaChamado(String nrSysChamado, final int nrIndex, String cdFilial) {
        if (context == null) {
            return;
        }
        String idConfirm;
        if (tpChamado.equals("PROG")) {
            idConfirm = "156";//Confirmado de corrida Programada
        } else {
            idConfirm = "32";// Confirmado de corrida Rádio
        }

        // Only st and c get values here; @ref@, @cp@ and @dt@ are passed to the service as literal
        // text.
        String preXML = "<msg><ref>@ref@</ref><st>" + idConfirm + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"
                + nrSysChamado + "</c></msg>";

        try {
            // While the service is not bound, this call throws, and the catch below shows the
            // service-unavailable toast with the lists and table left unchanged.
            service.sendMessageServerFilial(cdFilial, preXML);
            // The same index is removed from all four lists so that they stay aligned with each
            // other and with the list view.
            chatIds.remove(nrIndex);
            chatList.remove(nrIndex);
            chatJIDs.remove(nrIndex);
            chatFiliais.remove(nrIndex);
            if (getActivity() != null && adapter != null) {
                requireActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            // Picks a fixed-size row layout by nrFonte; a value outside 0–3 keeps the current
            // adapter. montarListagem(true) below then sets its own adapter in place of this one.
            if (nrFonte.equals("0"))
                adapter = new ArrayAdapter<String>(context, R.layout.lv_chamado_aberto20, R.id.tvChamadoEmAberto20, chatList);
            if (nrFonte.equals("1"))
                adapter = new ArrayAdapter<String>(context, R.layout.lv_chamado_aberto23, R.id.tvChamadoEmAberto23, chatList);
            if (nrFonte.equals("2"))
                adapter = new ArrayAdapter<String>(context, R.layout.lv_chamado_aberto27, R.id.tvChamadoEmAberto27, chatList);
            if (nrFonte.equals("3"))
                adapter = new ArrayAdapter<String>(context, R.layout.lv_chamado_aberto30, R.id.tvChamadoEmAberto30, chatList);
            if (getActivity() != null) {
                requireActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        lv.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviadaAguardeRetorno), Toast.LENGTH_LONG).show();
                    }
                });
            }
            // The row is keyed by both call code and branch, and deleting it keeps the rebuild
            // from showing the confirmed call again.
            db.delete("TbChamadoEmAberto", "cdChamado=? and cdFilial=?", new String[]{nrSysChamado, cdFilial});
            montarListagem(true);
        } catch (Exception e) {
            // This catches failures from the service, the list removals and the database alike;
            // the toast is shown on the calling thread.
            Log.e(DEBUG_TAG, "461: " + e.getMessage());
            Toast.makeText(context, context.getResources().getString(R.string.textServicoNaoEstaMaisDisp), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * These helpers each forward one action to the host activity and do nothing under any other
     * host.
     */
    void atualizaContadorChamadosEmAberto(final int itensChamadosAberto) {
        if (getActivity() instanceof PasQtrsEChamadosEmAbertoActivity) {
            ((PasQtrsEChamadosEmAbertoActivity) getActivity()).atualizarQtdChamados(tpChamado, itensChamadosAberto);
        }
    }

    void disableTimer() {
        if (getActivity() instanceof PasQtrsEChamadosEmAbertoActivity) {
            ((PasQtrsEChamadosEmAbertoActivity) getActivity()).stopQrvTimer();
        }
    }

    void enableTimer() {
        if (getActivity() instanceof PasQtrsEChamadosEmAbertoActivity) {
            ((PasQtrsEChamadosEmAbertoActivity) getActivity()).startQrvTimer();
        }
    }

    void close() {
        if (getActivity() instanceof PasQtrsEChamadosEmAbertoActivity) {
            ((PasQtrsEChamadosEmAbertoActivity) getActivity()).close();
        }
    }

    void enableTimerRequisicaoChamado() {
        if (getActivity() instanceof PasQtrsEChamadosEmAbertoActivity) {
            ((PasQtrsEChamadosEmAbertoActivity) getActivity()).startChamadosTimer();
        }
    }

    /**
     * Forwards the text with a fixed second argument of -1; "" and "Parar" are the values used in
     * this class.
     */
    void atualizarBotao(String textoIncial) {
        if (getActivity() instanceof PasQtrsEChamadosEmAbertoActivity) {
            ((PasQtrsEChamadosEmAbertoActivity) getActivity()).atualizarBotao(textoIncial, -1);
        }
    }

    /**
     * A dialog that is already open is closed and shown again at full screen; the copied window
     * attributes are applied only after show().
     */
    public void abrirListaAgenda() {
        if (listaAgenda == null) {
            return;
        }
        if (listaAgenda.isShowing()) {
            listaAgenda.dismiss();
        }
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        param.copyFrom(listaAgenda.getWindow().getAttributes());
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        listaAgenda.show();
        listaAgenda.getWindow().setAttributes(param);
    }

    /**
     * Asks the poll to stop and waits 800 ms; if it is still running, or if the wait is
     * interrupted, shutdownNow interrupts it.
     */
    public void shutDownExecutor() {
        scheduledExecutorService.shutdown();
        try {
            if (!scheduledExecutorService.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                scheduledExecutorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            scheduledExecutorService.shutdownNow();
        }
    }

    /**
     * Notifies the host with "Parar" first, then reads the four lists at the clicked position and
     * asks for confirmation in a dialog.
     */
    void onListViewItemClick(final int nrIndex) {
        atualizarBotao("Parar");
        final String nrCodigo = chatList.get(nrIndex);
        final String nrSysChamado = chatIds.get(nrIndex);
        final String jidUser = chatJIDs.get(nrIndex);
        final String cdFilial = chatFiliais.get(nrIndex);
        // The country code comes from the per-branch database preferences; "351" replaces both
        // translated questions with fixed Portuguese text.
        String prefCdPais = prefsHelperDB.getPreference(cdFilialAtual, "prefCdPais", "");
        String questionQrv = String.format(context.getString(R.string.textConfirmaAceitePara), nrCodigo);
        String questionProg = String.format(context.getResources().getString(R.string.textConfirmaAceiteProgramadaPara), nrCodigo);
        if (prefCdPais.equals("351")) {
            questionQrv = "Confirma a candidatura para:" + "\n" + nrCodigo;
            questionProg = "Confirma a candidatura para:" + "\n" + nrCodigo;
        }
        String question;
        if (tpChamado.equals("PROG")) {
            question = questionProg;
        } else {
            question = questionQrv;
        }

        // "No" only restores the button through the host and closes the dialog.
        View.OnClickListener onClickOpcaoNao = new View.OnClickListener() {
            public void onClick(View view) {
                atualizarBotao("");
                dialogBCA.dismiss();
            }
        };

        View.OnClickListener onClickOpcaoSim = new View.OnClickListener() {
            public void onClick(View view) {
                atualizarBotao("");
                try {
                    // Position data is sent only when the JID is longer than 5 characters. Any
                    // failure, including a service that is not bound, is swallowed so that the
                    // confirmation still goes ahead.
                    if (jidUser.length() > 5) {
                        service.enviaPosicaoClienteTD(cdFilial, jidUser, "279");
                    }
                } catch (Exception err) {
                }
                confirmaChamado(nrSysChamado, nrIndex, cdFilial);
                dialogBCA.dismiss();
            }
        };
        // dialogBCA is a single field shared by both listeners, so an open dialog is closed before
        // it is replaced and only one stays on screen.
        if (dialogBCA != null && dialogBCA.isShowing()) {
            dialogBCA.dismiss();
        }
        dialogBCA = Alertas.gerarTaxiPergunta(context, question, onClickOpcaoSim, onClickOpcaoNao);
        dialogBCA.setTitle(context.getString(R.string.textAtencao));
        dialogBCA.show();
    }
}
