/*
 * Runs the detail screen for one call, chosen by the cdChamado argument. onCreateView reads the
 * call row from TbChamado, its destination rows and the theme and font preferences into fields,
 * fills the views and binds to MideMexConnectionService. The connection callback then applies the
 * status-dependent buttons, the authorization rows and, for a starting status of 237, the
 * finishing flow. Actions become XML messages sent through the bound ConnectionServiceCall, or
 * events queued in FilaEventoXml and announced by a local broadcast. Finishing runs from
 * AcaoBtnFinal through an estimate request or the TbChamadoDespesa form, then password and rating
 * dialogs, and ends in finalCorrida or RunnableCorridaFinaliza. Those steps share mutable fields
 * (dialog, containerFinal, cdCorridaAutorizacaoSel, the usuarioDigitouNoCampo guard) and call
 * service without a null check, so they need the binding in place.
 */
package br.com.midemex.dialog;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ChamadoEndereco;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.FilaEventoXml;
import br.com.midemex.util.Utils;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;
import br.com.midemex.AcharPassageiroActivity;
import br.com.midemex.WebViewCustom;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.model.LatLngText;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.service.WsTerminal;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the details of one chamado read from TbChamado and wires the action buttons. The chamado
 * is chosen by the "cdChamado" argument. The fields below keep their declared defaults when no
 * matching row exists.
 *
 * Detail view for one call (cdChamado), reading TbChamado and TbChamadoAutorizacao directly
 * through db.
 *
 * Fragment that drives the end of a ride for call cdChamado: it reads the stored ride, shows the
 * closing dialog, checks the passenger login and password, handles street-number navigation and
 * sends the password result to the branch server.
 *
 * Fragment for one ride (cdChamado). It binds to ConnectionServiceCall, listens for local
 * broadcasts about it, and builds the finalization dialog from the TbChamadoDespesa rows.
 */
public class CorridaDetFragment extends Fragment {

    /**
     * One shared slot for whichever plain Dialog is current. The boarding and landing password
     * dialogs, the fimCorrida finish dialog, the street-number prompt and MostraErro all assign
     * it. The password methods test dialog.isShowing() to tell their first call, which opens the
     * dialog, from their second call, which checks the typed values.
     */
    Dialog dialog;

    /**
     * Inflated cancellation layout. The confirm handlers of onCancelar read the reason text from
     * it after the dialog is shown, and the spinner is looked up in it as well.
     */
    View dialogView;

    /**
     * Wrapper over the default SharedPreferences; the long-press theme toggle writes dsTemaCorrida
     * through it.
     */
    private SharedPreferencesHelper prefsHelper;

    /**
     * Per-branch preference store opened on the DbSharedPreference database. Reads pass a branch
     * as the first key, mostly cdFilialChamado, for values such as prefCdPais, prefChaTempo,
     * prefMotivoCancelamento and prefFinalCampofoco.
     */
    private SharedPreferencesHelper prefsHelperDB;

    //SQLite
    SQLiteDatabase db;

    /**
     * Hosting activity captured in onCreateView. Dialogs, resources, startActivityForResult and
     * runOnUiThread all go through it, so nothing else in this class works before onCreateView has
     * run.
     */
    private Activity context;
    /**
     * Binder proxy to the connection service. It is null until onServiceConnected and again after
     * onServiceDisconnected. Every server send, the clock read GetDataHoraStr and the position
     * read GetLatLngAtual go through it.
     */
    private ConnectionServiceCall service;

    /**
     * Values copied from the TbChamado row in onCreateView. cdStatus drives the navigation menus
     * and the destination map buttons. vlChamado, nrKM and dsBoleto are reloaded from the table in
     * finalCorrida before the closing message is built. The fields dsLoginTerminal and
     * dsSenhaTerminal are written only by desembarqueSenha, because onCreateView declares locals
     * with the same names, and finalCorrida then places them in its message.
     */
    String cdStatus,
            cdFilialAtual,
            cdsChamadoCompartilhado,
            dsTel1, dsTel2,
            dsObsTel1, dsObsTel2,
            vlChamado,
            nrKM,
            dtChamadoLibera,
            dsBoleto, dsCliente,
            dsLoginTerminal,
            dsSenhaTerminal,
            dsPreferencia,
            dsTPAvaliacao;

    /**
     * Branch of this call, taken from the cdFilial argument or else from prefCdFilialAtual. Every
     * server message goes to this branch, and most per-branch preferences are read with it.
     */
    public String cdFilialChamado;

    /**
     * Raw origin street text from column 8. onOrigem and doEmissaoFactura keep only the part
     * before the first '/'.
     */
    private String dsOrigem;

    private String dsDestino;

    /**
     * The priority badge is filled by preencherPrioridadeChamado, and the voucher image is shown
     * and sized by loadBoletoImagem.
     */
    ImageView ivPrioridade, ivBoletoImagem;

    /**
     * ltBtnAut receives the numbered authorization buttons of loadBTN. containerFinal holds the
     * form built by abreCorridaFinalizacao, whose EditTexts are found by their cdTipoPDAFinal ids.
     * layoutTaximetro and ltTarifa show the virtual taximeter block.
     */
    LinearLayout ltBtnChamado, ltPrioridade, llTelefones, layoutTaximetro, containerFinal, ltTarifa, ltBtnAut;

    /**
     * Scrolled to ltAutorizado when an authorized passenger still has required fields to fill
     * before finishing.
     */
    ScrollView scrllvwNo1;

    /**
     * Holds the detail row of the selected authorization, rebuilt by OnAutBtnClick each time the
     * selection changes.
     */
    LinearLayout ltAutorizado;

    /**
     * btnCorridaValida is re-pointed to the confirm button of each password or rating dialog as it
     * is created. The other buttons are found in onCreateView, and loadButton decides which are
     * visible.
     */
    Button btnOrigem, btnCorridaValida, btnEmissaoFactura,
            btnDestino, btnInfoExtra, btnConfirmaQTA, btnPrevisaoSistema,
            btnComunicacao, btnComunicacaoBase,
            btnHistorico, btnBoletoImagem, btnLocal;

    /**
     * Per-status action buttons, wired in onCreateView. btnCorridaComfirma belongs to the
     * fimCorrida dialog, and the two pause buttons serve the stopped-time modes 2 and 3.
     */
    Button btnInicio,
            btnFinal,
            btnPrevisao,
            btnCorridaComfirma,
            btnRecusar,
            btnCancelar,
            btnIniciarProg,
            btnConfirmaProg,
            btnRejeitaProg,
            btnHPPararPausa,
            btnHPIniciarPausa;

    /**
     * Tables of the taxi_corrida_fim dialog. Like the widgets on the next line, they are looked up
     * again each time a password or finish dialog is created, so they always point into the most
     * recent one.
     */
    TableLayout tlCPF, tlCartao, tbEnderecosDestino;
    /**
     * Input fields of the latest taxi_corrida_fim dialog. Before the first such dialog they are
     * null, and after it closes they still refer to its views.
     */
    EditText etKMCorrida, etUtilizador, etSenha, etCartao, etCPF, etBoletoCorrida,
            etValorCorrida, etValorTaxa, etValorDesconto, etValorTotal;

    /**
     * Labels of the detail layout. The names ending in V are captions that loadButton hides
     * together with their values. tvvlTaximetro, tvKMRodado, tvTempoParado and
     * tvCdTipoTaximetroBandeira use the digital font and are updated by the
     * TAXIMETRO_VIRTUAL_VALORES receiver.
     */
    TextView tvCdTipoTaximetroBandeira,
            tvvlTaximetro,
            tvTempoParado,
            tvINFO,
            tvPrevSep,
            tvPrevInfo,
            tvSep,
            tvKMRodado,
            tvKmRodadoTitulo,
            tvTxVirtualTitulo,
            tvdsEnderecoDestino,
            tvdsEnderecoDestinoV,
            tvdsEnderecoOrigem,
            tvdsReferenciaOrigem,
            tvdsReferenciaOrigemV,
            tvdsComplementoOrigem,
            tvdsComplementoOrigemV,
            tvdsObsOrigem,
            tvdsObsOrigemV,
            tvdsTelV,
            tvdsKM,
            tvdsKMV,
            tvdsPreferencia,
            tvdsPreferenciaV,
            tvdsCliente,
            tvdsClienteV,
            tvdsBoleto,
            tvdsBoletoV,
            tvdsPassageiro,
            tvdsPassageiroV,
            tvdsFormaPagto,
            tvdsFormaPagtoV,
            tvdsValor,
            tvnrSolicitacao,
            tvUtilizador,
            tvSenha,
            tvCartao,
            tvCPF,
            tvdsValorV,
            tvnrSolicitacaoV,
            tvBoletoCorrida,
            tvKMCorrida,
            tvValorCorrida,
            tvValorTaxa,
            tvValorDesconto,
            tvValorTotal,
            tvdsPassageiros;

    /**
     * Stopped-time rows. They are made INVISIBLE (their space is kept) for stopped-time mode 4.
     */
    TableRow trTempoParadoTitulo, trTempoParadoText;

    /**
     * Rating bars of the taxi_corrida_avaliacao dialog; each is shown only when its letter C, V or
     * M appears in dsTPAvaliacao.
     */
    RatingBar rbCorrida, rbMotorista, rbVeiculo;

    /**
     * nrLatLngOrigem and nrLatLngDestino are 'lat,lng' text. nrLatInicio and nrLngInicio hold the
     * start position: they are read from the table, overwritten by inicioCorrida and sent with the
     * estimate request. nrDespachoPrioridade is 'code_color' text parsed by
     * preencherPrioridadeChamado.
     */
    String nrLatLngDestino, nrLatLngOrigem, nrContrato, nrDespachoPrioridade,
            nrLatInicio, nrLngInicio, nrTempoEstimado;

    private PowerManager.WakeLock wl;
	
	//======================  Hora Parada ====================//
    private Handler mHandler;
    /**
     * Call id from the arguments, used as the SQL argument and in every message. While the screen
     * is open it is also stored under cdChamadoAberto, which close clears.
     */
    public String cdChamado;

    /**
     * One filter object, replaced for each receiver registration in bindToService.
     */
    private IntentFilter filter;

    /**
     * Intent naming MideMexConnectionService, used by bindService.
     */
    private Intent aimConServ;

    /**
     * Default preferences: font size, theme, Bluetooth flag and navigator choice.
     */
    private SharedPreferences prefs;

    /**
     * Local receivers registered in bindToService. unbindFromService unregisters csr,
     * csrHoraParada and csrTxVirtualVal; close unregisters the other two.
     */
    public BroadcastReceiver csr,
            csrFinalValidado,
            csrFinalizacaoSemSenhaLiberada,
            csrHoraParada,
            csrTxVirtualVal;

    /**
     * Error dialog opened by onFinalValidado. It is dismissed before a new validation result is
     * shown and in close.
     */
    AlertDialog dialogOnFinalValidado;

    /**
     * Builder shared by the alert helpers; each helper replaces it with a new one.
     */
    AlertDialog.Builder dialogRet;

    /**
     * Sequence numbers returned by sendMessageServerFilial for the last start message and the last
     * 'at location' message, -1 before any send. inicioCorrida and localCorrida ask the service
     * whether that number is still queued, and skip the resend if it is.
     */
    int nrSeqMsgInicio = -1,
            nrSeqMsgLocal = -1;

    /**
     * Status passed in the arguments, with null turned into an empty string. The value '237' makes
     * onServiceConnected open the finishing flow at once.
     */
    String cdStatusIni = "";

    String dtFinalTxVirtual = "",
            nrLatTxVirtual = "",
            nrLngTxVirtual = "";

    /**
     * nrWidth is the text size in sp chosen from prefFontSizeKey: 18 for '0', 26 for '2', 29 for
     * '3', else 21; titles use nrWidth + 3. SELECT_FILE is the request code of the gallery pick.
     */
    int SELECT_FILE = 1,
            nrWidth = 21;

    /**
     * True while the stopped-time icon should keep blinking; the animator's end listener restarts
     * the animation while it holds.
     */
    Boolean stHoraParada = false;

    /**
     * Blink of imHoraParada: a fade out and a fade in, 450 ms each, built in onCreateView.
     */
    AnimatorSet animHoraParada;
    ImageView imHoraParada;

    /**
     * Current history dialog. historico dismisses it before it creates another.
     */
    HistoricoChamado historicoChamado = null;

    /**
     * dsInfo is the server info text shown in tvINFO when it is longer than two characters.
     * cdTipoChamadoMotivoCancelamento keeps the whole selected spinner text, 'code - description'.
     */
    String dsCentavos = "Centavos", // Por enquanto está hardcoded
            dsInfo = "",
            cdTipoChamadoMotivoCancelamento = "",
            cdPais = "";

    /**
     * nrQtdAuts counts the TbChamadoAutorizacao rows of this call. cdCorridaAutorizacaoSel is the
     * selected authorization (0 for none): loadBTN takes it from the first row and OnAutBtnClick
     * changes it. Many queries and messages carry it. cdCorrida is the ride id from TbChamado.
     */
    int nrQtdAuts = 0,
            cdCorridaAutorizacaoSel = 0,
            cdCorrida = 0;

    /**
     * Progress shown while the estimate request runs; doReceiverEstimativaTaximetroVirtual cancels
     * it in every branch.
     */
    private ProgressDialog pd = null;

    /**
     * Filled in onPostExecute with the whole reply, or an empty string when the request failed,
     * and read on the handler by doReceiverEstimativaTaximetroVirtual.
     */
    private String aux = ""; // Usada para receber a resposta para o thread

    /**
     * stPassouComSenha becomes true once desembarqueSenha accepts the login and password. Later
     * finalCorrida runs then skip the password step and send '-1;1'. stDesembarqueSemSenhaLiberado
     * is set by the FINAL_SEM_SENHA_OK broadcast and reset after each closing send.
     */
    boolean stPassouComSenha = false,
            stDesembarqueSemSenhaLiberado = false;

    /**
     * Per-call flags read from TbChamado in onCreateView; the declared defaults apply when the row
     * is missing. Only stPrevisaoManual, cdTipoChamado and cdTipoHoraParadaCalculo default to 1.
     * stTerminalDesembarqueSenha is raised to at least 1 when the row has a login or a password.
     */
    int stTerminalObrigaLocal = 0,
            stTerminalDestinoAposEmbarque = 0,
            stTerminalEmbarqueSenha = 0,
            stTerminalDesembarqueSenha = 0,
            stRecusarCorrida = 0,
            stTerminalCancelarCorrida = 0,
            cdTipoCorridaRateioModo = 0,
            stRecusarCorridaDepPrev = 0,
            stBoletoImagem = 0,
            stBoletoNumero = 0,
            stInfoExtra = 0,
            stPrevisaoManual = 1,
            cdTipoOperadoraCreditoPDAValidacao = 0,
            stTerminalKMObrigatorio = 0,
            cdTipoNavegacaoAuto = 0,
            stTerminalReFinalizacao = 0,
            stEmissaoFactura = 0,
            cdTipoChamado = 1,
            cdTipoHoraParadaCalculo = 1,
            cdTipoChamadoOrigem = 0;
    /**
     * Ratings collected by desembarqueAvaliacao, for example 'C;4.0|M;5.0'. Empty means not rated
     * yet, which makes finalCorrida open the rating dialog when ratings are configured.
     * abreCorridaFinalizacao resets it.
     */
    String dsTPAvaliacaoVal = "";

    /**
     * Created once in bindToService and reused for the bind and the unbind.
     */
    private ServiceConnection callConnectService = null;

    /**
     * Names the path that started the closing, 'finalCorrida' or 'runnableCorridaFinaliza'.
     * onFinalValidado uses it to resume the same path after the server accepts the values.
     */
    String inicializadorFinalizacao = "";

    /**
     * Guard shared with the text watchers. It is set to false around programmatic setText calls,
     * so the money, discount and number watchers ignore edits made by code and do not recalculate
     * or reformat in a loop. It is then set back to true.
     */
    boolean usuarioDigitouNoCampo = true;

    /**
     * Set by MyTextWatcherNumber when the percent field is emptied. It forces doCalculaTotal to
     * rewrite the discount field once, even though the percent is then 0, which turns the discount
     * into 0,00.
     */
    boolean calcularNrDescontoVazio = false;

    /**
     * Theme letter 'D' or 'N'. It picks the layout and the text colors. The saved preference wins;
     * without one, branch '172' gets 'D'.
     */
    String dsTema = "N";

    /**
     * Destination addresses from TbChamadoEnderecoDestino in query order. More than one switches
     * on the table view and the chooser in onDestino.
     */
    List<ChamadoEndereco> chamadoEnderecos = new ArrayList<>();
    
    //Hora Parada
    private Runnable doStartHoraParada = new Runnable() {

        @Override
        public void run() {
            // The flag is set before start so that the end listener keeps looping the blink.
            stHoraParada = true;
            animHoraParada.start();
        }

    };

    private Runnable doCancelHoraParada = new Runnable() {

        @Override
        public void run() {
            // Only clears the flag. The running cycle ends on its own, and the listener then fades
            // the icon to 0.2.
            stHoraParada = false;
        }

    };

    /**
     * Opens the expense form when this call has at least one TbChamadoDespesa row. Otherwise it
     * goes straight to onFinal, which chooses between the shared-ride close and the simple finish
     * dialog.
     */
    private Runnable doDefFinalizacao = new Runnable() {

        @Override
        public void run() {
            // Verifica se é para mostrar a tela de coleta de informações
            Cursor c = db
                    .query("TbChamadoDespesa", new String[]{"cdTipoPDAFinal",
                            "dsTipoPDAFinal", "tpCampo", "nrOrdem", "dsConteudo"}, "cdChamado=?",
                            new String[]{String.valueOf(cdChamado)}, null, null, null);

            // On an empty cursor moveToFirst leaves it after the last row, so isAfterLast below
            // means there are no rows.
            c.moveToFirst();

            if (!c.isAfterLast()) {
                abreCorridaFinalizacao();
            } else {
                onFinal(null);
            }

            c.close();
        }

    };

    private Runnable doValidaEmbarque = new Runnable() {

        @Override
        public void run() {
            inicioCorrida();
        }

    };

    private Runnable doValidaDesembarqueCompartilhado = new Runnable() {

        @Override
        public void run() {
            finalCorridaCompartilhada();
        }

    };

    /**
     * Handles the estimate reply left in aux. A status of '1' stores the reply through
     * registraTxVirtualCorridaDespesa and opens the form 500 ms later. Any other status, a parse
     * failure or an empty reply still opens the form right away and shows a message, so a failed
     * estimate never blocks finishing.
     */
    private final Runnable doReceiverEstimativaTaximetroVirtual = new Runnable() {

        @Override
        public void run() {
            // Default text, used when the reply is empty or cannot be read.
            String vlt = context.getResources().getString(R.string.textNaoFoiPossivelResgValTXVirtual), xmlFinal = aux;

            if (!xmlFinal.equals("")) {
                try {
                    Element xmlTX = Utils.textToXML(xmlFinal);

                    // A missing status or msg element, or one without a text child, throws into
                    // the outer catch, which shows vlt: the default text, or the msg if it had
                    // already been read.
                    String st = xmlTX.getElementsByTagName("status").item(0)
                            .getChildNodes().item(0).getNodeValue();
                    vlt = xmlTX.getElementsByTagName("msg").item(0)
                            .getChildNodes().item(0).getNodeValue();

                    if (st.equals("1")) {
                        // Small runnable that carries the error text, so that MostraErro can run
                        // after a delay with the exception message.
                        var r = new Runnable() {
                            String dsMsg;

                            @Override
                            public void run() {
                                MostraErro(dsMsg);
                            }

                            public Runnable init(String _dsMsg) {
                                dsMsg = _dsMsg;

                                return this;
                            }
                        };

                        try {
                            // If storing throws, the form is not opened; only the error dialog
                            // appears.
                            service.registraTxVirtualCorridaDespesa(xmlFinal);
                            mHandler.postDelayed(doDefFinalizacao, 500);
                        } catch (Exception ce) {
                            mHandler.postDelayed(r.init(ce.getMessage()), 500);
                        }
                    } else {
                        // The form opens at once, and the server message follows 500 ms later in a
                        // MostraErro dialog, which takes over the shared dialog field.
                        mHandler.post(doDefFinalizacao);

                        var rFalhaEnviarEstimativa = new Runnable() {
                            String dsMsg;

                            @Override
                            public void run() {
                                MostraErro(dsMsg);
                            }

                            public Runnable init(String _dsMsg) {
                                dsMsg = _dsMsg;

                                return this;
                            }
                        };

                        mHandler.postDelayed(rFalhaEnviarEstimativa.init(vlt), 500);
                    }
                } catch (Exception e) {
                    mHandler.post(doDefFinalizacao);

                    var rFalhaEnviarEstimativa = new Runnable() {
                        String dsMsg;

                        @Override
                        public void run() {
                            MostraErro(dsMsg);
                        }

                        public Runnable init(String _dsMsg) {
                            dsMsg = _dsMsg;

                            return this;
                        }
                    };

                    mHandler.postDelayed(rFalhaEnviarEstimativa.init(vlt), 500);
                }
            } else {
                mHandler.post(doDefFinalizacao);

                Toast.makeText(context, vlt, Toast.LENGTH_LONG).show();
            }

            // pd was created by ResgataEstimativaTaximetroVirtual just before the request and is
            // closed here whatever the outcome.
            pd.cancel();
        }

    };

    boolean catchEvents = true;


    /**
     * Each runnable from here to doRecusaCorrida is posted by a confirmation dialog and calls one
     * send method on the main handler.
     */
    private Runnable doRejeitaProg = new Runnable() {

        @Override
        public void run() {
            enviaRejeitaProg();
        }

    };

    // runtime callbacks
    private Runnable doIniciarProg = new Runnable() {

        @Override
        public void run() {
            enviaIniciaProg();
        }

    };

    private Runnable doConfirmaProg = new Runnable() {

        @Override
        public void run() {
            enviaConfirmaProg();
        }

    };

    private Runnable doRecusaCorrida = new Runnable() {

        @Override
        public void run() {
            enviaRecusa();
        }

    };

    /**
     * Posted 500 ms after a closing message has been sent. close unregisters the receivers,
     * unbinds the service and dismisses any open dialogs.
     */
    private final Runnable doClose = this::close;

    AlertDialog alertRet;

    /**
     * InfoSenhaPassou and InfoValidouSemSenha post this with a 1 ms delay, so their alert closes
     * almost as soon as it is shown. It dismisses whatever alertRet holds at that moment.
     */
    private Runnable doFechaAlertInfo = new Runnable() {

        @Override
        public void run() {
            alertRet.dismiss();
        }

    };

    /**
     * Recomputes the form total from containerFinal fields looked up by cdTipoPDAFinal id. Field 8
     * is the percent the code treats as a discount, 9 the discount amount, 15 a rate percent whose
     * amount goes to field 16, and 3 and 4 are the base amounts. The total is written as currency
     * text into TextView 99. Any field that cannot be parsed counts as 0.
     */
    private final Runnable doCalculaTotal = new Runnable() {

        @Override
        public void run() {
            // vlTotal is cleared first, so it always reflects this run, and RegistraFinal stores
            // it.
            vlTotal = 0;
            float
                    tmpPercVlTaximetro = 0,
                    tmpPercVlTaxa = 0,
                    tmpVlLivre = 0,
                    tmpVlTotal,
                    tmpVlTaximetro = 0,
                    tmpVlTaxa;

            try {
                // Text with a comma is read as the Brazilian format: thousands dots are dropped
                // and the comma becomes the decimal point, so '1.234,5' becomes 1234.5. Text
                // without a comma is parsed as it is.
                String per = ((EditText) containerFinal
                        .findViewById(8)).getText().toString();

                if (per.contains(","))
                    per = per.replace(".", "").replace(",", ".");

                tmpPercVlTaximetro = Float.parseFloat(per);
            } catch (Exception e) {
                tmpPercVlTaximetro = 0;
            }

            try {
                String per = ((EditText) containerFinal.findViewById(15)).getText().toString();

                if (per.contains(","))
                    per = per.replace(".", "").replace(",", ".");

                tmpPercVlTaxa = Float.parseFloat(per);
            } catch (Exception e) {
                tmpPercVlTaxa = 0;
            }

            try {
                String vl = ((EditText) containerFinal.findViewById(4)).getText().toString();

                if (vl.contains(","))
                    vl = vl.replace(".", "").replace(",", ".");

                tmpVlLivre = Float.parseFloat(vl);
            } catch (Exception e) {
                tmpVlLivre = 0;
            }

            try {
                // Unlike the fields above, field 3 always drops dots before turning the comma into
                // a point, so '1.234,50' becomes 1234.50.
                tmpVlTaxa = Float.parseFloat(((EditText) containerFinal
                        .findViewById(3)).getText()
                        .toString().replace(".", "").replace(",", "."));
            } catch (Exception e) {
                tmpVlTaxa = 0;
            }

            // The discount is recomputed when both the percent and field 3 are positive. It is
            // also recomputed once after the percent field has been cleared; the percent is then
            // 0, so field 9 becomes 0,00.
            if (tmpPercVlTaximetro > 0 && tmpVlTaxa > 0 || calcularNrDescontoVazio
            ) {
                try {
                    // VAMOS NA REGRA DA FINALIZAÇÃO VIRtUAL COMO O DESCONTO
                    // SOBRE O VALOR LIVRE  + TAXIMETRO
                    if (calcularNrDescontoVazio)
                        calcularNrDescontoVazio = false;

                    // Discount = (field 3 + field 4) * percent / 100. For example (40 + 10) * 10 /
                    // 100 = 5.00. It is capped at vlMaxDesconto when that is set, and set to 0
                    // when field 3 is below vlMinDesconto.
                    tmpVlTaximetro = ((tmpVlTaxa + tmpVlLivre) * (tmpPercVlTaximetro / 100));

                    if (tmpVlTaximetro < 0)
                        tmpVlTaximetro = 0;

                    if (vlMaxDesconto > 0
                            && tmpVlTaximetro > vlMaxDesconto) {
                        tmpVlTaximetro = vlMaxDesconto;
                    }

                    if (vlMinDesconto > 0
                            && tmpVlTaxa < vlMinDesconto) {
                        tmpVlTaximetro = 0;
                    }

                    EditText tmp = ((EditText) containerFinal
                            .findViewById(9));

                    // String.format follows the default locale, so the text may already use a
                    // comma; replacing the dot covers locales that use a dot. For example 5.0
                    // becomes '5,00'.
                    String str = String.format("%.2f", tmpVlTaximetro)
                            .replace(".", ",");

                    // The field is written only when its text differs, with the guard lowered so
                    // DescontoWatcher does not treat the write as typing.
                    if (!str
                            .equalsIgnoreCase(tmp.getText()
                                    .toString())) {
                        usuarioDigitouNoCampo = false;

                        tmp.setText(str);
                        usuarioDigitouNoCampo = true;
                    }
                } catch (Exception e) {
                }

            }

            // Rate amount = (field 3 + field 4) / 100 * rate, capped at vlMaxTaxa. For example 40
            // and 10 at 10% give '5,00' in field 16. tmpVlLivre holds the sum from here on.
            if (tmpPercVlTaxa > 0 && tmpVlTaxa > 0) {
                tmpVlLivre = tmpVlTaxa + tmpVlLivre;
                tmpVlTaximetro = (tmpVlLivre / 100) * tmpPercVlTaxa;

                try {
                    if (vlMaxTaxa > 0
                            && tmpVlTaximetro > vlMaxTaxa) {
                        tmpVlTaximetro = vlMaxTaxa;
                    }

                    EditText tmp = ((EditText) containerFinal
                            .findViewById(16));

                    String str = String.format("%.2f", tmpVlTaximetro)
                            .replace(".", ",");

                    //  Bloquear o input e listener do usuário
                    usuarioDigitouNoCampo = false;
                    tmp.setText(str);
                    usuarioDigitouNoCampo = true;
                } catch (Exception e) {
                }
            }

            // Sums the ids listed by abreCorridaFinalizacao, which are all 'M' fields except 8 and
            // 15; field 9 is subtracted. For example 3 = 40,00, 4 = 10,00, 9 = 5,00 and 16 = 5,00
            // give 50,00.
            for (Integer i : arrayIDValores) {
                String s = ((EditText) containerFinal
                        .findViewById(i)).getText().toString();

                if (!s.isEmpty()) {
                    // Values here always drop their dots first, so each field must be in
                    // comma-decimal form. An empty field is skipped, but other text that cannot be
                    // parsed throws out of the runnable.
                    tmpVlTotal = Float.parseFloat(s
                            .replace(".", "").replace(",", "."));

                    if (i == 9) // DESCONTO DO TOTAL
                        vlTotal -= tmpVlTotal;
                    else
                        vlTotal += tmpVlTotal;
                }
            }

            TextView tmp = ((TextView) containerFinal
                    .findViewById(99));

            // A total of zero or less is shown as the symbol followed by '0,00'.
            String s = dsSimboloMonetario + "0,00";

            if (vlTotal > 0) {
                // Formats with the device locale and the BRL currency, then swaps 'R$' or 'BRL'
                // for dsSimboloMonetario, so only the symbol comes from the call row.
                NumberFormat nf = java.text.NumberFormat
                        .getCurrencyInstance(Locale.getDefault());

                nf.setCurrency(Currency.getInstance("BRL"));
                s = nf.format(vlTotal);
            }

            tmp.setText(Utils
                    .fromHTML("<b>"
                            + s.replace("R$", dsSimboloMonetario).replace("BRL",
                            dsSimboloMonetario) + "</b>"));
        }

    };

    /**
     * Queues an XML event under a fresh UUID in FilaEventoXml and broadcasts CALL_ACTION with that
     * dataId and the action 'xml'. The broadcast carries only the id, so its receiver has to take
     * the XML from the queue.
     */
    private Runnable doAbreComunicacao = new Runnable() {

        @Override
        public void run() {
            String UUID_cdChamado = java.util.UUID.randomUUID().toString();

            FilaEventoXml.getInstance().adicionar(new FilaEventoXml.EventoXml(
                    UUID_cdChamado,
                    "<msg><st>69</st><c>listaComuChamado</c><c>" + cdChamado + "</c></msg>"));

            Intent intent = new Intent("br.com.midemex.CALL_ACTION");

            intent.putExtra("dataId", UUID_cdChamado);
            intent.putExtra("action", "xml");

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    };

    /**
     * Builds a status-280 event from the row's nrChamado and vlChamado, the origin and first
     * destination cut at '/', and nrContrato. It is dispatched through the same
     * queue-and-broadcast path. Nothing happens when the row is missing.
     */
    private Runnable doEmissaoFactura = new Runnable() {

        @Override
        public void run() {
            Cursor c = db.query
                    (
                            "TbChamado",
                            new String[]
                                    {
                                            "nrChamado",
                                            "vlChamado",
                                    },
                            "cdChamado=?",
                            new String[]{String.valueOf(cdChamado)},
                            null, null, null
                    );

            c.moveToFirst();

            if(c.getCount() > 0)
            {
                String dsEndereco = dsOrigem;

                // An empty destination list sends an empty destination.
                String dsEnderecoDest = (chamadoEnderecos != null && !chamadoEnderecos.isEmpty() ? chamadoEnderecos.get(0).getEndereco() : "");


                String nrChamado = c.getString(0);
                float vlChamado = c.getFloat(1);

                // Keeps only the part before the first '-', so '1234 - A' becomes '1234'.
                if (nrChamado.contains("-"))
                    nrChamado = nrChamado.split("\\-")[0].trim();

                // Only the text before the first '/' is kept, so 'A / B' becomes 'A'; the same
                // applies to the destination below.
                if (dsEndereco.contains("/")) {
                    dsEndereco = dsEndereco.split("\\/")[0].trim();
                }

                if (dsEnderecoDest.contains("/")) {
                    dsEnderecoDest = dsEnderecoDest.split("\\/")[0]
                            .trim();
                }

                String UUID_cdChamado = java.util.UUID.randomUUID().toString();

                // Both address texts are escaped for &, < and >. nrChamado, the amount and
                // nrContrato are inserted as they are.
                FilaEventoXml.getInstance().adicionar(
                        new FilaEventoXml.EventoXml(
                                UUID_cdChamado,
                                "<msg><st>280</st><c>"
                                        + cdChamado + "</c><c>"
                                        + nrChamado + "</c><c>"
                                        + String.valueOf(vlChamado) + "</c><c>"
                                        + escapeXml(dsEndereco) + "</c><c>"
                                        + escapeXml(dsEnderecoDest) + "</c><c>"
                                        + nrContrato + "</c></msg>"
                        )
                );

                Intent intent = new Intent("br.com.midemex.CALL_ACTION");

                intent.putExtra("dataId", UUID_cdChamado);
                intent.putExtra("action", "xml");

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }

            c.close();
        }

    };

    /**
     * Same queue-and-broadcast path as doAbreComunicacao; only the second tag differs, 'abreComu'
     * instead of 'listaComuChamado'.
     */
    private Runnable doAbreComunicacaoBase = new Runnable() {

        @Override
        public void run() {
            String UUID_cdChamado = java.util.UUID.randomUUID().toString();

            FilaEventoXml.getInstance().adicionar(new FilaEventoXml.EventoXml(
                    UUID_cdChamado,
                    "<msg><st>69</st><c>abreComu</c><c>" + cdChamado + "</c></msg>"));

            Intent intent = new Intent("br.com.midemex.CALL_ACTION");

            intent.putExtra("dataId", UUID_cdChamado);
            intent.putExtra("action", "xml");

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

    };

    private Runnable customTextDecimal = new Runnable() {

        @Override
        public void run() {
            etValorCorrida.setText("11111");
        }

    };

    /**
     * Path of the photo target. createImageFile sets it from a temp file, or onBoletoImagem sets
     * it from a MediaStore Uri, and it is broadcast on Define_Path_Imagem.
     */
    String mCurrentPhotoPath;

    /**
     * Six-digit zero-padded random suffix, so 42 becomes '000042'. It is used in the MediaStore
     * display name and broadcast with the path.
     */
    private String dsFotoRD = "";
    /**
     * Last total computed by doCalculaTotal; RegistraFinal writes it to TbChamado.vlChamado.
     */
    float vlTotal = 0;
    /**
     * vlVelocidadeTransicao is read from the row. The other three come from the vlMax and vlMin
     * columns of expense rows 8 and 15 in abreCorridaFinalizacao; 0 means no limit.
     */
    float vlVelocidadeTransicao = -1,
            vlMaxDesconto = 0,
            vlMinDesconto = 0,
            vlMaxTaxa = 0;

    /**
     * Ids of the form fields summed into the total. It is cleared and refilled each time the form
     * is built.
     */
    ArrayList<Integer> arrayIDValores = new ArrayList<>();
    /**
     * cdTipoCalculoDistanciaPrecoFechado selects the virtual-taximeter handling for '2', '6' and
     * '7'. dsSimboloMonetario replaces the currency symbol in shown amounts. cdFormaPagamentoExtra
     * equal to 'CREDAPP' or 'MBWAY' sends finishing through server validation and payment.
     */
    String cdTipoCalculoDistanciaPrecoFechado, dsSimboloMonetario, cdFormaPagamentoExtra;
    /**
     * Progress shown during server validation and payment. onFinalValidado, the payment callbacks
     * and close dismiss it.
     */
    ProgressDialog progressPagamento;

    /**
     * Confirmation dialog shown when no destination has coordinates; a previous instance is hidden
     * before it is replaced.
     */
    public Dialog dialogDestino;
    /**
     * Expense-form dialog. It is dismissed when the form is rebuilt, on a successful finish and in
     * close.
     */
    public Dialog dialogFinal;

    /**
     * The host is kept as the theme listener only if it implements the interface. Otherwise the
     * long-press toggle only saves the preference.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnThemeChangeRequestListener) {
            themeChangeListener = (OnThemeChangeRequestListener) context;
        }
    }

    private OnThemeChangeRequestListener themeChangeListener;

    /**
     * Receives cdChamado after the theme preference has been flipped, so the host can rebuild this
     * screen with the other layout.
     */
    public interface OnThemeChangeRequestListener {
        void onThemeChangeRequested(String theme);
    }



    /**
     * Loads all state in one pass: preferences, the readable database, the arguments, the
     * TbChamado row (read by column index) and the destination rows. It then finds the views and
     * wires the buttons. The arguments must hold cdChamado. The status-dependent visibility is
     * applied later, in onServiceConnected, because binding is asynchronous.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        this.context = getActivity();

        // Two stores are in use: the default SharedPreferences for device settings and the
        // database-backed helper for per-branch values.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        prefsHelper = new SharedPreferencesHelper(this.prefs);

        this.cdFilialAtual = this.prefs.getString("prefCdFilialAtual", "");

        inicializadorFinalizacao = "";

        db = DbConnector.getHelper(context).getReadableDatabase();
        mHandler = new Handler();

        Bundle extras;
        extras = getArguments();
        // cdFilial falls back to the current branch, so cdFilialChamado is never null here, though
        // it may be empty.
        cdChamado = extras.getString("cdChamado");
        cdFilialChamado = extras.getString("cdFilial", this.cdFilialAtual);

        // The saved theme wins; without one, only branch '172' starts with the 'D' layout.
        dsTema = this.prefs.getString("dsTemaCorrida", cdFilialChamado.equals("172") ? "D" : "N");
        if (dsTema.equals("D")) {
            view = inflater.inflate(R.layout.taxi_corridadet_dialog_crp, container, false);
        } else {
            view = inflater.inflate(R.layout.taxi_corridadet_dialog, container, false);
        }

        // Marks this call as the open one; close writes an empty string back.
        setPreference("cdChamadoAberto", cdChamado);
        cdStatusIni = extras.getString("cdStatus");
        // Later code compares cdStatusIni with equals, so null is replaced by an empty string.
        cdStatusIni = (cdStatusIni == null) ? "" : cdStatusIni;
        cdPais = prefsHelperDB.getPreference(cdFilialChamado, "prefCdPais", "");

        dsCentavos = context.getResources().getString(R.string.textCentavos);
        scrllvwNo1      = (ScrollView) view.findViewById(R.id.scrllvwNo1);

        ltAutorizado    = (LinearLayout) view.findViewById(R.id.ltAutorizado);
        ltBtnAut        = (LinearLayout) view.findViewById(R.id.ltBtnAut);
        ltBtnChamado    = (LinearLayout) view.findViewById(R.id.ltBtnChamado);

        tvdsPassageiros  =(TextView) view.findViewById(R.id.tvdsPassageiros);
        tbEnderecosDestino  = (TableLayout) view.findViewById(R.id.tbEnderecosDestino);
        tvSep           = (TextView) view.findViewById(R.id.tvSep);
        tvnrSolicitacao = (TextView) view.findViewById(R.id.tvnrSolicitacao);
        tvnrSolicitacaoV = (TextView) view.findViewById(R.id.tvnrSolicitacaoV);
        tvdsFormaPagto  = (TextView) view.findViewById(R.id.tvdsFormaPagto);
        tvdsFormaPagtoV  = (TextView) view.findViewById(R.id.tvdsFormaPagtoV);
        tvdsPreferencia = (TextView) view.findViewById(R.id.tvdsPreferencia);
        tvdsPreferenciaV = (TextView) view.findViewById(R.id.tvdsPreferenciaV);
        tvdsCliente     = (TextView) view.findViewById(R.id.tvdsCliente);
        tvdsClienteV    = (TextView) view.findViewById(R.id.tvdsClienteV);
        tvdsPassageiro  = (TextView) view.findViewById(R.id.tvdsPassageiro);
        tvdsPassageiroV = (TextView) view.findViewById(R.id.tvdsPassageiroV);
        tvdsEnderecoOrigem = (TextView) view.findViewById(R.id.tvdsEnderecoOrigem);

        tvdsComplementoOrigemV = (TextView) view.findViewById(R.id.tvdsComplementoOrigemV);
        tvdsComplementoOrigem = (TextView) view.findViewById(R.id.tvdsComplementoOrigem);

        tvdsReferenciaOrigemV = (TextView) view.findViewById(R.id.tvdsReferenciaOrigemV);
        tvdsReferenciaOrigem = (TextView) view.findViewById(R.id.tvdsReferenciaOrigem);

        tvdsObsOrigemV = (TextView) view.findViewById(R.id.tvdsObsOrigemV);
        tvdsObsOrigem = (TextView) view.findViewById(R.id.tvdsObsOrigem);

        tvdsTelV        = (TextView) view.findViewById(R.id.tvdsTelV);
        tvdsEnderecoDestinoV = (TextView) view.findViewById(R.id.tvdsEnderecoDestinoV);
        tvdsEnderecoDestino  = (TextView) view.findViewById(R.id.tvdsEnderecoDestino);
        tvdsKMV         = (TextView) view.findViewById(R.id.tvdsKMV);
        tvdsKM          = (TextView) view.findViewById(R.id.tvdsKM);

        tvdsBoletoV     = (TextView) view.findViewById(R.id.tvdsBoletoV);
        tvdsBoleto      = (TextView) view.findViewById(R.id.tvdsBoleto);
        tvdsClienteV    = (TextView) view.findViewById(R.id.tvdsClienteV);
        tvdsValorV      = (TextView) view.findViewById(R.id.tvdsValorV);
        tvdsValor       = (TextView) view.findViewById(R.id.tvdsValor);

        tvPrevInfo      = (TextView) view.findViewById(R.id.tvPrevInfo);
        tvINFO          = (TextView) view.findViewById(R.id.tvINFO);

        tvvlTaximetro      = (TextView) view.findViewById(R.id.tvvlTaximetro);
        tvCdTipoTaximetroBandeira      = (TextView) view.findViewById(R.id.tvCdTipoTaximetroBandeira);
        tvKMRodado      = (TextView) view.findViewById(R.id.tvKMRodado);
        tvTempoParado   = (TextView) view.findViewById(R.id.tvTempoParado);

        // The font is loaded from assets each time the view is created and shared by the four
        // taximeter labels.
        Typeface font = Typeface.createFromAsset( context.getAssets(), "fonts/Digital7.ttf" );
        tvvlTaximetro.setTypeface(font);
        tvKMRodado.setTypeface(font);
        tvTempoParado.setTypeface(font);
        tvCdTipoTaximetroBandeira.setTypeface(font);

        layoutTaximetro = (LinearLayout) view.findViewById( R.id.layoutTaximetro );
        ltTarifa        = (LinearLayout) view.findViewById(R.id.ltTarifa);
        llTelefones     = (LinearLayout) view.findViewById(R.id.llTelefones);
        // Same size mapping as the dialogs use: '0' gives 18, '2' gives 26, '3' gives 29, anything
        // else 21.
        nrWidth = 21;
        String fontSize = prefs.getString("prefFontSizeKey", "");
        if (fontSize.equals("0")) nrWidth = 18;
        if (fontSize.equals("2")) nrWidth = 26;
        if (fontSize.equals("3")) nrWidth = 29;

        tvnrSolicitacao.setTextSize(nrWidth+3);
        tvdsFormaPagto.setTextSize(nrWidth);
        tvdsPreferencia.setTextSize(nrWidth);
        tvdsCliente.setTextSize(nrWidth);
        tvdsPassageiro.setTextSize(nrWidth);
        tvdsEnderecoOrigem.setTextSize(nrWidth+3);
        tvdsComplementoOrigem.setTextSize(nrWidth);
        tvdsReferenciaOrigem.setTextSize(nrWidth);
        tvdsObsOrigem.setTextSize(nrWidth);
        tvdsEnderecoDestino.setTextSize(nrWidth);
        tvdsKM.setTextSize(nrWidth);
        tvdsBoleto.setTextSize(nrWidth);
        tvdsValor.setTextSize(nrWidth);

        // The icon rests at 20% alpha. One blink cycle fades from 1 to 0.4 and back to 1, 450 ms
        // each way.
        imHoraParada = (ImageView) view.findViewById(R.id.imHoraParada);
        imHoraParada.setAlpha(.2f);
        ObjectAnimator alphaOutAnim = ObjectAnimator.ofFloat(imHoraParada, "alpha", 1f, 0.4f);
        alphaOutAnim.setDuration(450);
        ObjectAnimator alphaInAnim = ObjectAnimator.ofFloat(imHoraParada, "alpha", 0.4f, 1f);
        alphaInAnim.setDuration(450);
        animHoraParada = new AnimatorSet();
        animHoraParada.play(alphaInAnim)
                .after(alphaOutAnim);
        // On each end the listener loops while stHoraParada is true; otherwise it runs one last
        // fade from 1 to 0.2, leaving the icon dim.
        animHoraParada.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (stHoraParada) {
                    animHoraParada.start();
                } else {
                    ObjectAnimator alphaOutAnim = ObjectAnimator.ofFloat(imHoraParada, "alpha", 1f, 0.2f);
                    alphaOutAnim.setDuration(450);
                    alphaOutAnim.start();
                }
            }
        });

        Cursor c ;
        // Columns are read by position, so the index comments must stay aligned with the column
        // list; a column inserted in the middle shifts every getX call below.
        c  = db.query("TbChamado", new String[]{
                "nrChamado,dsFormaPagamento,dsCliente,dsNomePassageiro,nrCelularPassageiro,nrPassageiro,dsOutros," +                                                         // 0,1,2,3,4,5,6
                        "dsObs,dsLogradouroOrigem,dsReferenciaOrigem,nrLatLngOrigem,nrLatLngDestino,nrKM," +                                                                         // 7,8,9,10,11,12
                        "vlChamado,cdStatus,dsEnderecoDestino,dtAgendamento,dsInfo,dsBoleto,stTerminalEmbarqueSenha," +                                                              // 13,14,15,16,17,18,19
                        "stRecusarCorrida,stInfoExtra,stRecusarCorridaDepPrev,stBoletoImagem,stBoletoNumero,dsLoginTerminal,dsSenhaTerminal," +                                      // 20,21,22,23,24,25,26
                        "nrTempoEstimado,cdFormaPagamentoExtra,stTerminalDesembarqueSenha,dsTPAvaliacao,stPrevisaoManual,stTerminalObrigaLocal," +                                   // 27,28,29,30,31,32
                        "stTerminalDestinoAposEmbarque,cdsChamadoCompartilhado,stTerminalCancelarCorrida,cdTipoCorridaRateioModo,cdTipoOperadoraCreditoPDAValidacao," +             // 33,34,35,36,37
                        "stTerminalKMObrigatorio,dsSimboloMonetario,dsPreferencia,dtChamadoLibera,cdTipoNavegacaoAuto,stTerminalReFinalizacao," +                                      // 38,39,40,41,42,43
                        "cdCorrida,cdTipoCalculoDistanciaPrecoFechado,stEmissaoFactura,nrContrato,vlVelocidadeTransicao," +                                                          // 44,45,46,47,48
                        "nrLatInicio,nrLngInicio,cdTipoChamado," +                                                                                                                    // 49,50,51
                        "cdTipoHoraParadaCalculo,cdTipoChamadoOrigem,nrDespachoPrioridade"}, "cdChamado = ?", new String[]{cdChamado}, null, null, null);  // 52,53,54
        c.moveToFirst();

        String dsSenhaTerminal;
        // With no row, every flag keeps its declared default, the text views stay empty and
        // cdStatus stays null.
        if (c.getCount() > 0){
            tvnrSolicitacao.setText(Utils.fromHTML(c.getString(0)));
            tvdsFormaPagto.setText(Utils.fromHTML(c.getString(1)));
            stTerminalEmbarqueSenha = c.getInt(19);
            stRecusarCorrida = c.getInt(20);
            stInfoExtra = c.getInt(21);
            stRecusarCorridaDepPrev = c.getInt(22);
            stBoletoImagem = c.getInt(23);
            stBoletoNumero = c.getInt(24);
            String dsLoginTerminal = Utils.isNull(c.getString(25),"");
            dsSenhaTerminal = Utils.isNull(c.getString(26),"");
            nrTempoEstimado = Utils.isNull(c.getString(27),"");
            cdFormaPagamentoExtra = Utils.isNull(c.getString(28),"");
            stTerminalDesembarqueSenha = c.getInt(29);
            dsTPAvaliacao = Utils.isNull(c.getString(30),"");
            stPrevisaoManual = c.getInt(31);
            stTerminalObrigaLocal = c.getInt(32);
            stTerminalDestinoAposEmbarque = c.getInt(33);
            stTerminalCancelarCorrida = c.getInt(35);
            cdTipoCorridaRateioModo = c.getInt(36);
            cdTipoOperadoraCreditoPDAValidacao = c.getInt(37);
            stTerminalKMObrigatorio = c.getInt(38);
            dsSimboloMonetario = Utils.isNull(c.getString(39),"");
            dsPreferencia = Utils.isNull(c.getString(40),"");
            dtChamadoLibera = Utils.isNull(c.getString(41),"");
            cdTipoNavegacaoAuto = c.getInt(42);
            stTerminalReFinalizacao = c.getInt(43);
            cdCorrida = c.getInt(44);
            cdTipoCalculoDistanciaPrecoFechado = Utils.isNull(c.getString(45),"");
            stEmissaoFactura = c.getInt(46);
            nrContrato = Utils.isNull(c.getString(47),"");
            vlVelocidadeTransicao = c.getFloat(48);
            nrLatInicio = Utils.isNull(c.getString(49),"");
            nrLngInicio = Utils.isNull(c.getString(50),"");
            cdTipoChamado = c.getInt(51);
            cdTipoHoraParadaCalculo = c.getInt(52);
            cdTipoChamadoOrigem = c.getInt(53);
            // Read without isNull, so it may be null; preencherPrioridadeChamado checks for that.
            nrDespachoPrioridade = c.getString(54);

            nrLatInicio = nrLatInicio == null ? "" : nrLatInicio;
            nrLngInicio = nrLngInicio == null ? "" : nrLngInicio;

            tvdsPreferencia.setText(Utils.fromHTML(dsPreferencia));

            //cdsChamadoCompartilhado
            cdsChamadoCompartilhado = "";
            // The try keeps a failed read of this column from stopping the screen; the value falls
            // back to empty.
            try {
                cdsChamadoCompartilhado = c.getString(34);
            } catch (Exception e) {
            }
            cdsChamadoCompartilhado = cdsChamadoCompartilhado == null ? "" : cdsChamadoCompartilhado;

            dsSenhaTerminal = dsSenhaTerminal == null ? "" : dsSenhaTerminal;
            dsLoginTerminal = dsLoginTerminal == null ? "" : dsLoginTerminal;

            // A call with a stored login or password needs at least landing mode 1. For example, a
            // stored mode 0 with a password becomes 1, and mode 2 stays 2.
            if (!(dsLoginTerminal.equals("") && dsSenhaTerminal.equals(""))){
                if (stTerminalDesembarqueSenha < 1){
                    stTerminalDesembarqueSenha = 1;
                }
            }

            tvdsCliente.setText(Utils.fromHTML(c.getString(2)));

            dsCliente       = Utils.isNull(c.getString(2),"");
            dsTel1 = "";
            dsTel2 = "";
            dsObsTel1  ="";
            dsObsTel2  ="";

            // Column 4 may hold two phone parts joined by '/ Tel2:'. Each part is then split into
            // number and note at its first '-', or else at its first space, keeping only the
            // second piece as the note. For example 'A-note / Tel2:B' gives number 'A', note 'note
            // ' and second number 'B'.
            if (Utils.isNull(c.getString(4),"").length() > 0){
                String[] pieces = Utils.isNull(c.getString(4),"").split("\\/ Tel2:");

                dsTel1 = pieces[0];
                if (pieces.length > 1){
                    dsTel2 = pieces[1];
                }
                String[] piecesInternos = dsTel1.split("\\-");
                if (piecesInternos.length > 1) {
                    dsTel1 = piecesInternos[0];
                    dsObsTel1 = piecesInternos[1];
                } else{
                    piecesInternos = dsTel1.split("\\ ");
                    if (piecesInternos.length > 1) {
                        dsTel1 = piecesInternos[0];
                        dsObsTel1 = piecesInternos[1];
                    }
                }

                piecesInternos = dsTel2.split("\\-");
                if (piecesInternos.length > 1){
                    dsTel2 = piecesInternos[0];
                    dsObsTel2 = piecesInternos[1];
                } else{
                    piecesInternos = dsTel2.split("\\ ");
                    if (piecesInternos.length > 1) {
                        dsTel2 = piecesInternos[0];
                        dsObsTel2 = piecesInternos[1];
                    }
                }
                // Called only when column 4 has text. Otherwise llTelefones stays empty and
                // loadButton hides the phone caption.
                mostraTelefonesLinearLayout(dsTel1, dsObsTel1, dsTel2, dsObsTel2);
            }

            tvdsPassageiro.setText(Utils.fromHTML(c.getString(3)));
            dsOrigem = c.getString(8);
            tvdsEnderecoOrigem.setText(Utils.fromHTML(c.getString(8)));
            tvdsComplementoOrigem.setText(Utils.fromHTML(c.getString(6)));
            tvdsReferenciaOrigem.setText(Utils.fromHTML(c.getString(9)));
            tvdsObsOrigem.setText(Utils.fromHTML(c.getString(7)));
            cdStatus = c.getString(14);
            nrLatLngOrigem = Utils.isNull(c.getString(10),"");
            nrLatLngDestino = Utils.isNull(c.getString(11),"");
            tvdsKM.setText(c.getString(12));
            tvdsBoleto.setText(c.getString(18));
            tvdsValor.setText(c.getString(13));
            // Kept with a comma decimal, so '25.5' becomes '25,5'.
            vlChamado = Utils.isNull(c.getString(13),"").replace(".", ",");
            nrKM = Utils.isNull(c.getString(12),"");
            dsBoleto = Utils.isNull(c.getString( 18),"");
            dsInfo = Utils.isNull(c.getString( 17),"");
        }
        c.close();

        String endereco = "";
        // Each destination row becomes a ChamadoEndereco. The text of the last one ends up in
        // tvdsEnderecoDestino, and onViewCreated swaps to the table view when there is more than
        // one.
        Cursor cursor = db.query("TbChamadoEnderecoDestino",
                new String[]{"dsEndereco", "nrLatitude", "nrLongitude"},
                "cdChamado = ?", new String[]{cdChamado},
                null, null, null);

        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            String dsEnderecoDestino = cursor.getString(0);
            float nrLatitude = cursor.getFloat(1);
            float nrLongitude = cursor.getFloat(2);
            ChamadoEndereco chamadoEndereco = new ChamadoEndereco(dsEnderecoDestino, nrLatitude, nrLongitude);
            chamadoEnderecos.add(chamadoEndereco);
            endereco = chamadoEndereco.getEndereco();
            cursor.moveToNext();
        }
        cursor.close();

        if(!endereco.isEmpty())
            tvdsEnderecoDestino.setText(endereco);

        trTempoParadoTitulo = (TableRow) view.findViewById(R.id.trTempoParadoTitulo);
        trTempoParadoText = (TableRow) view.findViewById(R.id.trTempoParadoText);
        tvKmRodadoTitulo = (TextView) view.findViewById(R.id.tvKmRodadoTitulo);
        tvTxVirtualTitulo = (TextView) view.findViewById(R.id.tvTxVirtualTitulo);

        ivPrioridade    = (ImageView) view.findViewById(R.id.ivPrioridade);
        ltPrioridade    = (LinearLayout) view.findViewById(R.id.ltPrioridade);

        ivBoletoImagem = (ImageView) view.findViewById(R.id.ivBoletoImagem);
        // Hidden until loadBoletoImagem finds a stored blob.
        ivBoletoImagem.setVisibility(View.GONE);

        btnConfirmaProg = (Button) view.findViewById(R.id.btnConfirmaProg);
        btnBoletoImagem = (Button) view.findViewById(R.id.btnBoletoImagem);

        btnRejeitaProg = (Button) view.findViewById(R.id.btnRejeitaProg);
        btnIniciarProg = (Button) view.findViewById(R.id.btnIniciarProg);
        btnHistorico = (Button) view.findViewById(R.id.btnHistorico);
        btnComunicacao = (Button) view.findViewById(R.id.btnComunicacao);
        btnComunicacaoBase = (Button) view.findViewById(R.id.btnComunicacaoBase);

        btnPrevisao = (Button) view.findViewById(R.id.btnPrevisao);
        btnPrevisaoSistema = (Button) view.findViewById(R.id.btnPrevisaoSistema);
        tvPrevSep = (TextView) view.findViewById(R.id.tvPrevSep);

        btnRecusar = (Button) view.findViewById(R.id.btnRecusar);
        btnCancelar = (Button) view.findViewById(R.id.btnCancelar);
        btnInfoExtra = (Button) view.findViewById(R.id.btnInfoExtra);
        btnLocal = (Button) view.findViewById(R.id.btnLocal);
        btnInicio = (Button) view.findViewById(R.id.btnInicio);
        btnOrigem = (Button) view.findViewById(R.id.btnOrigem);
        btnDestino = (Button) view.findViewById(R.id.btnDestino);
        btnFinal = (Button) view.findViewById(R.id.btnFinal);

        btnHPIniciarPausa = (Button) view.findViewById(R.id.btnHPIniciarPausa);
        btnHPPararPausa = (Button) view.findViewById(R.id.btnHPPararPausa);

        btnEmissaoFactura = (Button) view.findViewById(R.id.btnEmissaoFactura);
        btnConfirmaQTA = (Button) view.findViewById(R.id.btnConfirmaQTA);

        btnEmissaoFactura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.post(doEmissaoFactura);
            }
        });

        btnConfirmaProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmaProg(null);
            }
        });

        btnBoletoImagem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBoletoImagem(null);
            }
        });

        btnIniciarProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onIniciarProg(null);
            }
        });

        btnRejeitaProg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRejeitaProg(null);
            }
        });

        btnRecusar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRecusar(null);
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelar(null);
            }
        });

        btnInfoExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInfoExtra();
            }
        });

        // Sends the stored route estimate nrTempoEstimado as the arrival time, without asking.
        btnPrevisaoSistema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviaPrevisao(nrTempoEstimado);
            }
        });

        btnPrevisao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPrevisao(null);
            }
        });

        btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLocal(null);
            }
        });

        btnHistorico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historico();
            }
        });

        btnInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onInicio(null);
            }
        });

        btnOrigem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOrigem(null);
            }
        });

        // Destination navigation: the chooser for several addresses, direct navigation for one
        // with coordinates, else a confirmation.
        btnDestino.setOnClickListener(v -> onDestino());

        btnHPIniciarPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stopped-time buttons act only in mode 2 (start and stop stored in TbChamado)
                // and mode 3 (start and pause delegated to the service); other modes ignore the
                // taps.
                if (cdTipoHoraParadaCalculo == 2) {
                    AcaoBtnIniciaPausaHP(1);
                } else if (cdTipoHoraParadaCalculo == 3) {
                    AcaoBtnIniciarHPAuto();
                }
            }
        });

        btnHPPararPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cdTipoHoraParadaCalculo == 2) {
                    AcaoBtnIniciaPausaHP(2);
                } else if (cdTipoHoraParadaCalculo == 3) {
                    AcaoBtnPararHPAuto();
                }
            }
        });

        btnFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AcaoBtnFinal();
            }
        });

        btnConfirmaQTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btnComunicacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.post(doAbreComunicacao);
            }
        });

        btnComunicacaoBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHandler.post(doAbreComunicacaoBase);
            }
        });

        // Inicia servico de conexao central
        aimConServ = new Intent(context, MideMexConnectionService.class);
        // Binding is asynchronous: service is still null when onCreateView returns, and the
        // status-dependent UI is applied in onServiceConnected.
        bindToService();

        // Wires the long-press theme toggle on the action bar buttons.
        configurarListenerTema(view);

        // Shows or hides the priority badge using the value read from the row.
        preencherPrioridadeChamado();
        return view;
    }



    /**
     * With more than one destination, the single text is hidden and montarTabelaEnderecoDestino
     * lists every address. That method reads the field cdStatus, which onCreateView has already
     * filled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Carregar e exibir o endereço de destino
        if(chamadoEnderecos.size()>1){
            tvdsEnderecoDestino.setVisibility(View.GONE); // Ocultar a exibição do endereço de destino anterior
            montarTabelaEnderecoDestino(); // Montar o layout de acordo com a lista
        }
    }

    
/**
 * Expects 'number_color'. For example '3_#FF0000' gives code 3 and color '#FF0000', drawn by
 * Utils.criarCirculoComNumero at size 25. Integer.parseInt throws when the part before '_' is not
 * a number. A value without '_' hides the badge.
 */
void preencherPrioridadeChamado(){
        if(nrDespachoPrioridade!=null && !nrDespachoPrioridade.isEmpty() && nrDespachoPrioridade.contains("_")){
            ltPrioridade.setVisibility(View.VISIBLE);
            int codigo = Integer.parseInt(nrDespachoPrioridade.substring(0, nrDespachoPrioridade.indexOf("_")));
            String cor = nrDespachoPrioridade.substring(nrDespachoPrioridade.indexOf("_") + 1);
            Bitmap bitmap = Utils.criarCirculoComNumero(requireActivity(),codigo,cor,25);
            ivPrioridade.setImageBitmap(bitmap);
        }else{
            ltPrioridade.setVisibility(View.GONE);
        }
    }

    
/**
 * Attaches one long-press listener to each direct Button child of ltBotoesAcao. The listener flips
 * dsTemaCorrida based on the theme loaded at creation and tells the host. Returning false leaves
 * the long press unconsumed, so the button's normal click can still fire on release.
 */
void configurarListenerTema(View rootView) {
        LinearLayout ltBtnAction = rootView.findViewById(R.id.ltBotoesAcao);

        // Listener de pressão longa que alterna o tema da corrida
        View.OnLongClickListener longClickListener = v -> {
            if(dsTema.equals("D")){
                prefsHelper.setPreference("dsTemaCorrida", "N");
            }else{
                prefsHelper.setPreference("dsTemaCorrida", "D");
            }
            if (themeChangeListener != null) {
                themeChangeListener.onThemeChangeRequested(cdChamado);
            }
            return false;
        };
        // Aplica o listener a todos os botões de ltBtnAction
        for (int i = 0; i < ltBtnAction.getChildCount(); i++) {
            View child = ltBtnAction.getChildAt(i);
            if (child instanceof Button) {
                child.setOnLongClickListener(longClickListener);
            }
        }
    }

    
/**
 * Only String and Integer values are written; any other type is skipped, but commit still runs.
 * commit is synchronous, so the value is stored before the method returns.
 */
public void setPreference(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();

        if (value instanceof String) {
            editor.putString(key, String.valueOf(value));
        } else if (value instanceof Integer) {
            editor.putInt(key, Integer.parseInt(String.valueOf(value)));
        }

        editor.commit();
    }

    


    /**
     * Runs only when stBoletoImagem is 1. It decodes the bbBoleto blob into ivBoletoImagem and
     * sets its layout size to the screen width by half that width, so a 1080 px screen gives 1080
     * x 540. A null blob leaves the image hidden, and decode errors are swallowed. The
     * BOLETO_IMAGEM broadcast also triggers it.
     */
    public void loadBoletoImagem(){
        if(stBoletoImagem==1){
            Cursor cursor = db.query("TbChamado", new String[]{"bbBoleto"}, "cdChamado='" + cdChamado + "'", null, null, null, null);
            cursor.moveToFirst();
            if (cursor.getCount()>0) {
                try {
                    byte[] blob = cursor.getBlob(0);
                    if (blob != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                        ivBoletoImagem.setImageBitmap(bitmap);
                        ivBoletoImagem.setVisibility(View.VISIBLE);
                        Display display = context.getWindow().getWindowManager().getDefaultDisplay();
                        @SuppressWarnings("deprecation") int nrWidthp = display.getWidth();
                        int width = nrWidthp/2;
                        ViewGroup.LayoutParams params = ivBoletoImagem.getLayoutParams();
                        params.height = width;
                        params.width = nrWidthp;
                    }
                } catch (Exception e) {
                }
            }
            cursor.close();
        }
    }

    
/**
 * Rebuilds llTelefones. A number counts as valid only with at least 4 digits once non-digits are
 * removed; with neither valid, the caption is hidden and nothing is added. Once either is valid,
 * each non-empty value is listed. The third argument is split at commas, and entries with the same
 * digits as the first phone are dropped.
 */
public void mostraTelefonesLinearLayout(String telefoneChamado, String nrChamado, String telefoneUsuario, String nrUsuario) {
        llTelefones.removeAllViews();

        boolean temTelefoneChamado = telefoneChamado != null && telefoneChamado.replaceAll("\\D", "").length() >= 4;
        boolean temTelefoneUsuario = telefoneUsuario != null && telefoneUsuario.replaceAll("\\D", "").length() >= 4;

        boolean temTelefone = temTelefoneChamado || temTelefoneUsuario;

        // Esconde o TextView se não houver telefone válido
        tvdsTelV.setVisibility(temTelefone ? View.VISIBLE : View.GONE);
        if (!temTelefone) return;

        // Preference '1' (the default) shows the numbers with a copy icon; any other value shows
        // 'Contato n' labels without the icon.
        boolean exibirNumero = prefsHelperDB.getPreference(cdFilialChamado, "prefDespPDATipoExibicaoTel", "1").equals("1");

        int corTexto = dsTema.equals("D") ? Color.BLACK : Color.WHITE;

        List<String[]> listaTelefones = new ArrayList<>();

        if (telefoneChamado != null && !telefoneChamado.trim().isEmpty()) {
            listaTelefones.add(new String[]{telefoneChamado.trim(), nrChamado});
        }

        if (telefoneUsuario != null && !telefoneUsuario.trim().isEmpty()) {
            // Comparing digits only means '(11) 1234' and '11-1234' count as the same number.
            String normalizadoChamado = telefoneChamado != null ? telefoneChamado.replaceAll("\\D", "") : "";
            String[] numeros = telefoneUsuario.split(",");
            for (String num : numeros) {
                String numLimpo = num.trim();
                String numNormalizado = numLimpo.replaceAll("\\D", "");
                if (!numNormalizado.equals(normalizadoChamado)) {
                    listaTelefones.add(new String[]{numLimpo, nrUsuario});
                }
            }
        }

        for (int i = 0; i < listaTelefones.size(); i++) {
            String[] par = listaTelefones.get(i);

            LinearLayout linha = new LinearLayout(context);
            linha.setOrientation(LinearLayout.HORIZONTAL);
            linha.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tvTelefone = new TextView(context);
            // The label index counts every listed row, so the second entry shows 'Contato 2'.
            String numeroOuApelido = exibirNumero ? par[0] : "📱 Contato " + (i + 1);
            String nome = (par[1] != null && !par[1].isEmpty()) ? " " + par[1] : "";
            tvTelefone.setText(numeroOuApelido + nome);
            tvTelefone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            tvTelefone.setTextColor(corTexto);
            tvTelefone.setPaintFlags(tvTelefone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Each row dials its own raw entry, par[0], even when only the label is shown.
            tvTelefone.setOnClickListener(v -> ligarTelefone(par[0]));
            tvTelefone.setLayoutParams(new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f));
            linha.addView(tvTelefone);

            if (exibirNumero) {
                ImageView icone = new ImageView(context);
                icone.setImageResource(R.drawable.content_copy);
                icone.setColorFilter(corTexto, PorterDuff.Mode.SRC_IN);
                int tamanho = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 32f, getResources().getDisplayMetrics());
                icone.setLayoutParams(new LinearLayout.LayoutParams(
                        tamanho,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                icone.setOnClickListener(v -> {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("telefone", par[0]);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, R.string.telefone_copiado, Toast.LENGTH_SHORT).show();
                });
                linha.addView(icone);
            }

            llTelefones.addView(linha);
        }
    }

    
/**
 * Starts ACTION_CALL directly, which needs the CALL_PHONE permission, and puts 0 under many
 * dialer-specific extra names, so dialers that honor any of them use the first SIM slot. There is
 * no catch: a missing permission or a missing dialer throws here.
 */
public void ligarTelefone(String number) {
        String[] simSlotNames = {
                "extra_asus_dial_use_dualsim",
                "com.android.phone.extra.slot",
                "slot",
                "simslot",
                "sim_slot",
                "subscription",
                "Subscription",
                "phone",
                "com.android.phone.DialingMode",
                "simSlot",
                "slot_id",
                "simId",
                "simnum",
                "phone_type",
                "slotId",
                "slotIdx"
        };

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.putExtra("com.android.phone.force.slot", true);

        for (String simSlotName : simSlotNames)
            intent.putExtra(simSlotName, 0);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    
/**
 * Entry of the finish button. While any authorization has stPreencheuPDA 0, it shows a notice and
 * scrolls to the authorized list. If another authorization of the call still has stFinal 0, only
 * the selected one is closed by finalCorridaCompartilhada. Otherwise calculation modes '2', '6'
 * and '7' first fetch an estimate, and the rest open the form or the simple dialog through
 * doDefFinalizacao.
 */
public void AcaoBtnFinal(){
        boolean attFinalCorridaComp = false;
        if(precisaPreencherCampoAutorizacao(cdChamado)){
            Utils.abrirConfirmDialogSimples(getActivity(), getString(R.string.textAtencao),
                    getString(R.string.antes_prosseguir_preencha_os_campos_obrigatorios_dos_autorizados));
            scrllvwNo1.smoothScrollTo(0, ltAutorizado.getTop());
            return;
        }
        if(cdCorridaAutorizacaoSel!=0){
            // Looks for another still-open authorization of this call; one such row is enough to
            // take the shared-ride path.
            Cursor cursor = db.query("TbChamadoAutorizacao", new String[]{"cdCorridaAutorizacao"}, "stFinal=0 and cdChamado="+cdChamado+" and cdCorridaAutorizacao<>"+cdCorridaAutorizacaoSel, null, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                attFinalCorridaComp = true;//Identificando que é para atualizar o comp
            }
            cursor.close();
        }
        if(!attFinalCorridaComp){
            if(cdTipoCalculoDistanciaPrecoFechado.equals("2") || cdTipoCalculoDistanciaPrecoFechado.equals("6") || cdTipoCalculoDistanciaPrecoFechado.equals("7")){
                ResgataEstimativaTaximetroVirtual();
            }else{
                mHandler.post(doDefFinalizacao);
            }
        }else{
            finalCorridaCompartilhada();
        }
    }

    //Montando o adicionar de autorizados
    
TableRow addAut(int idp, int idWidget, String dsAutorizacao, int stInicio, int stEditar, int stQRUFluxo, View.OnClickListener clLocal) {
        // Builds the row for one authorization: an id cell with idWidget, the HTML text and an
        // optional side column. A '(latlng:lat,lng)' marker on a '<br>' separated line is removed
        // from the text and becomes a ChamadoEndereco target. A '(tel:n)' marker is replaced by n,
        // and '+digits' patterns are then made tappable.
        String dsAutorizacao1 = dsAutorizacao;
        TableRow tablerow = new TableRow(context);
        int cor;
        if(dsTema.equals("D")){
            cor = Color.WHITE;
        }else{
            cor = Color.BLACK;
        }
        tablerow.setBackgroundColor(Color.parseColor("#ffbb6008"));

        //Layout
        TableRow.LayoutParams tp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
        tp.setMargins(2, 2, 2, 2);
        tp.weight = 10;

        TextView tvdsId = new TextView(context);
        tvdsId.setTextSize(nrWidth);
        tvdsId.setGravity(Gravity.CENTER);
        tvdsId.setTextIsSelectable(true);
        TextView tvdsText = new TextView(context);
        tvdsText.setTextSize(nrWidth);
        tvdsText.setGravity(Gravity.START);
        tvdsText.setTextIsSelectable(true);

        if(dsTema.equals("D")){
            tvdsText.setTextColor(Color.BLACK);
            tvdsId.setTextColor(Color.BLACK);
        }

        // With stInicio 0 the button gets a plain marker and a click that offers to mark the
        // destination (OnAutClick). Otherwise it gets the done marker and no click.
        Button btnEscolha = new Button(new ContextThemeWrapper(context, R.style.btnCorrida));
        if(stInicio==0){
            //Botao de icone navegador
            Drawable d = getContext().getResources().getDrawable(R.drawable.ic_marker);
            d.setBounds(0, 0, 60, 60);
            btnEscolha.setCompoundDrawables(d, null, null, null);
            btnEscolha.setOnClickListener(new OnAutClick(idp, dsAutorizacao));
        }else{
            //Botao de mostrar o icone chekar para mostrar sucesso
            Drawable d = getContext().getResources().getDrawable(R.drawable.ic_marker_ok);
            d.setBounds(0, 0, 60, 60);
            btnEscolha.setCompoundDrawables(d, null, null, null);
        }

        tvdsId.setTypeface(null, Typeface.BOLD);
        tvdsId.setBackgroundColor(cor);
        tvdsText.setBackgroundColor(cor);
        btnEscolha.setBackgroundColor(Color.YELLOW);

        tvdsId.setLayoutParams(tp);
        TableRow.LayoutParams tp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        tp1.setMargins(2, 2, 2, 2);
        tp1.weight = 80;
        tvdsText.setLayoutParams(tp1);
        btnEscolha.setLayoutParams(tp);

        tvdsId.setText(Utils.fromHTML("<b>"+idWidget+"</b>"));
        int nrPadding = 20;

        boolean comParenteses = false;

        List<ChamadoEndereco> chamadoEnderecoList = new ArrayList<>();

        if(dsAutorizacao.contains("(latlng:") || dsAutorizacao.contains("(tel:")){
            String[] linhas = dsAutorizacao.split("<br>");
            for (String linha : linhas) {

                if (linha.contains("(latlng:")) {
                    LatLngText extraido = Utils.extractLatLngWithText(linha);

                    if (extraido != null) {
                        // Removes exactly the marker text rebuilt from the parsed lat and lng, so
                        // those strings must match the source for the marker to disappear.
                        // Float.parseFloat throws when they are not numbers.
                        String parenteseRemovido = "(latlng:" + extraido.getLat() + "," + extraido.getLng() + ")";
                        dsAutorizacao1 = dsAutorizacao1.replace(parenteseRemovido, "");
                        chamadoEnderecoList.add(new ChamadoEndereco(extraido.getTexto(), Float.parseFloat(extraido.getLat()), Float.parseFloat(extraido.getLng())));
                    }
                } else if (linha.contains("(tel:")) {
                    String numero = Utils.extrairFoneDoClassificador(linha);
                    String parenteseRemovido = "(tel:" + numero + ")";
                    // The number stays visible; only the '(tel:' wrapper is removed, and
                    // comParenteses turns on the link search below.
                    dsAutorizacao1 = dsAutorizacao1.replace(parenteseRemovido, numero); // mantém o número visível
                    comParenteses = true;
                }
            }
        }

        String dsAutorizacaoTema;
        // The dark theme recolors 'yellow' in the HTML to 'red'.
        if(dsTema.equals("D")){
            dsAutorizacaoTema = dsAutorizacao1.replace("yellow", "red");
        }else{
            dsAutorizacaoTema = dsAutorizacao1;
        }
        SpannableString ss = new SpannableString(Utils.fromHTML(dsAutorizacaoTema));

        if (comParenteses) {
            // Matches '+', digits, a space, an optional digit group with a space, then digits, for
            // example '+12 345 6789'. The dial Uri keeps only the digits after '+', giving
            // 'tel:+123456789'.
            Pattern pattern = Pattern.compile("\\+\\d+\\s(?:\\d+\\s)?\\d+");
            Matcher matcher = pattern.matcher(ss);
            while (matcher.find()) {
                final String phoneNumber = matcher.group();
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Abre o discador com o número de telefone clicado
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                        dialIntent.setData(Uri.parse("tel:+" + phoneNumber.replaceAll("[^0-9]", "")));
                        try {
                            context.startActivity(dialIntent);
                        } catch (ActivityNotFoundException e) {
                            // ignored when no dialer is available
                        }
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Configuração de cor e sublinhado para o link
                        ds.setColor(Color.WHITE);
                        ds.setUnderlineText(true);
                    }
                }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvdsText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        tvdsText.setText(ss);

        tvdsId.setPadding(nrPadding, nrPadding, nrPadding, nrPadding);
        tvdsText.setPadding(nrPadding, nrPadding, nrPadding, nrPadding);
        btnEscolha.setPadding(nrPadding, nrPadding, nrPadding, nrPadding);

        int buttonSize = 40;
        int tamanho = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonSize, getContext().getResources().getDisplayMetrics());

        tablerow.addView(tvdsId);
        tablerow.addView(tvdsText);

        LinearLayout llLayoutBtns = new LinearLayout(new ContextThemeWrapper(context, R.style.btnCorrida), null, 0);
        llLayoutBtns.setOrientation(LinearLayout.VERTICAL);
        llLayoutBtns.setBackgroundColor(Color.TRANSPARENT);
        llLayoutBtns.setBackground(null);
        llLayoutBtns.setPadding(0,0,0,0);
        llLayoutBtns.setLayoutParams(new TableRow.LayoutParams(
                tamanho,
                TableRow.LayoutParams.MATCH_PARENT
        ));
        LinearLayout.LayoutParams tp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        tp3.setMargins(2, 2, 2, 2);
        // The edit button appears only for status '4' with stEditar 1. Its tint shows stQRUFluxo:
        // the pending color for 0, white otherwise.
        if (stEditar==1 && cdStatus.equals("4")) {
            // Cria o estado de pressão
            ColorStateList rippleColor = ColorStateList.valueOf(Color.WHITE);
            // Cria um ColorDrawable para o fundo
            ColorDrawable backgroundColor = new ColorDrawable(Color.BLACK);
            // Cria um RippleDrawable com a cor de pressão e o fundo
            RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, backgroundColor, null);
            // Cria o ImageButton
            ImageButton imageButtonLocal = new ImageButton(new ContextThemeWrapper(context, R.style.btnCorrida));
            imageButtonLocal.setImageResource(R.drawable.baseline_edit_square_24);
            if(stQRUFluxo==0){
                imageButtonLocal.setColorFilter(getResources().getColor(R.color.pending_action));
            }else{
                imageButtonLocal.setColorFilter(getResources().getColor(R.color.colorWhite));
            }
            imageButtonLocal.setBackground(rippleDrawable);
            imageButtonLocal.setLayoutParams(tp3);
            imageButtonLocal.setOnClickListener(clLocal);
            llLayoutBtns.addView(imageButtonLocal);
        }

        if(!chamadoEnderecoList.isEmpty()) {
            // Cria o estado de pressão
            ColorStateList rippleColor = ColorStateList.valueOf(Color.WHITE);
            // Cria um ColorDrawable para o fundo
            ColorDrawable backgroundColor = new ColorDrawable(Color.BLACK);
            // Cria um RippleDrawable com a cor de pressão e o fundo
            RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, backgroundColor, null);
            ImageButton imageButtonGPS = new ImageButton(new ContextThemeWrapper(context, R.style.btnCorrida));
            imageButtonGPS.setImageResource(R.drawable.round_map_24);
            imageButtonGPS.setColorFilter(getResources().getColor(R.color.colorWhite));
            imageButtonGPS.setBackground(rippleDrawable);
            imageButtonGPS.setLayoutParams(tp3);
            imageButtonGPS.setOnClickListener(v -> {
                // One target navigates at once; several open a chooser of their texts.
                if(chamadoEnderecoList.size()==1){
                    navegarGPS(chamadoEnderecoList.get(0), "escolher");
                    return;
                }
                String[] nomesEnderecos = new String[chamadoEnderecoList.size()];
                for (int i = 0; i < chamadoEnderecoList.size(); i++) {
                    nomesEnderecos[i] = chamadoEnderecoList.get(i).getEndereco(); // método que retorna o nome/endereço
                }
                // Mostrar as opções de endereço em um diálogo ao clicar no ícone
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.btnEscolher));
                builder.setItems(nomesEnderecos, (dialog, which) -> {
                    ChamadoEndereco enderecoEscolhido = chamadoEnderecoList.get(which);
                    navegarGPS(enderecoEscolhido, "escolher");
                });
                builder.create().show();
            });
            llLayoutBtns.addView(imageButtonGPS);
        }

        // The side column is added only when it holds at least one button, so rows without actions
        // keep two cells.
        if((stEditar==1&&cdStatus.equals("4")) || !chamadoEnderecoList.isEmpty()){
            tablerow.addView(llLayoutBtns);
        }

        return tablerow;
    }

    
/**
 * Broadcasts CORRIDADET_TAB_RELOAD with no extras.
 */
void loadTAB(){
        Intent intent = new Intent("br.com.midemex.CORRIDADET_TAB_RELOAD");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    
/**
 * Rebuilds the row of numbered authorization buttons with ids 1..n and then simulates a click for
 * the selected one. The click refreshes ltAutorizado and the action buttons for that
 * authorization's status. The first row's id becomes the selection only when none is set. A single
 * authorization keeps its button hidden.
 */
void loadBTN(String cdchamado){
        ltBtnAut.removeAllViews();
        TableLayout newRow1 = new TableLayout(context);
        int cor = Color.BLACK;
        newRow1.setBackgroundColor(cor);
        newRow1.setColumnShrinkable(1, true);
        Cursor cursor = db.query("TbChamadoAutorizacao", new String[]{
                "cdCorridaAutorizacao,dsSenha,dsAutorizacao,stInicio,stFinal"}, "cdChamado="+cdchamado, null, null, null, null);
        nrQtdAuts = cursor.getCount();
        if(nrQtdAuts>0){
            ltBtnAut.setVisibility(View.VISIBLE);
            tvdsPassageiros.setVisibility(View.VISIBLE);
            //Layout
            TableRow linha = new TableRow(context);
            linha.setBackgroundColor(cor);
            TableRow.LayoutParams tp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
            tp.setMargins(2, 2, 2, 2);
            tp.weight = 10;
            cursor.moveToFirst();
            int seq=1;
            while (!cursor.isAfterLast()) {
                int cdCorridaAutorizacap=cursor.getInt(0);
                String dsSenhap=cursor.getString(1);
                String dsAutorizacaop=cursor.getString(2);
                int stInicio=cursor.getInt(3);
                int stFinal=cursor.getInt(4);

                if(cdCorridaAutorizacaoSel==0 && cdCorridaAutorizacap!=0){
                    cdCorridaAutorizacaoSel=cdCorridaAutorizacap;
                }

                Button btnAut = new Button(context);
                // Button ids equal the 1-based row order. OnAutBtnClick clears ids 1..nrQtdAuts
                // and highlights the id equal to nrAutorizado, so the highlight lands on the right
                // button only when nrAutorizado matches that order.
                btnAut.setId(seq);
                String strQuantidade = String.valueOf(seq);
                if(nrQtdAuts==1){
                    btnAut.setVisibility(View.GONE);
                }
                TableRow.LayoutParams tp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                tp1.setMargins(2, 2, 2, 2);
                tp1.weight = 80;
                btnAut.setLayoutParams(tp1);
                btnAut.setText(Utils.fromHTML("" + strQuantidade));
                btnAut.setTextSize(nrWidth);
                btnAut.setOnClickListener(new OnAutBtnClick(cdCorridaAutorizacap));
                // Check marks show progress: correto1 when only stInicio is 1, correto2 when
                // stFinal is 1.
                if(stInicio==1 || stFinal==1){
                    Drawable mainImage = getContext().getResources().getDrawable(R.drawable.correto1);
                    if(stFinal==1){
                        mainImage = getContext().getResources().getDrawable(R.drawable.correto2);
                    }
                    mainImage.setBounds(0, 0, 80, 80);
                    btnAut.setCompoundDrawables(mainImage, null, null, null);
                }
                linha.addView(btnAut);
                cursor.moveToNext();
                seq=seq + 1;
            }
            cursor.close();
            newRow1.addView(linha);
            ltBtnAut.addView(newRow1);
        } else {
            cursor.close();
        }
        // Runs even with no rows; the click then queries id 0, finds nothing and changes only the
        // selection value.
        OnAutBtnClick click = new OnAutBtnClick(cdCorridaAutorizacaoSel);
        click.onClick(new View(context));
    }

    
/**
 * Shows the communication button when prefMsgComuChamado is set for the branch, and the base
 * button unless prefDespPDAQRUComuBaseHide is '1'. It only ever shows them; loadButton does not
 * hide them first, except for status '5'.
 */
public void mostraComu(){
        if(!prefsHelperDB.getPreference(cdFilialChamado,"prefMsgComuChamado", "").equals("")){
            btnComunicacao.setVisibility(View.VISIBLE);
        }
        if(!prefsHelperDB.getPreference(cdFilialChamado,"prefDespPDAQRUComuBaseHide", "").equals("1")){
            btnComunicacaoBase.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Resets visibility and then applies per-status rules. The parameter shadows the field, so
     * every check here, including the destination rule, uses the status passed in; OnAutBtnClick
     * passes the authorization's own status. Details with empty, '0' or '-' text are hidden with
     * their captions.
     */
    public void loadButton(String cdStatus) {
        btnHistorico.setVisibility(View.VISIBLE);
        btnBoletoImagem.setVisibility(View.GONE);
        btnPrevisao.setVisibility(View.GONE);
        tvPrevSep.setVisibility(View.GONE);
        btnPrevisaoSistema.setVisibility(View.GONE);
        btnConfirmaQTA.setVisibility(View.GONE);
        btnRecusar.setVisibility(View.GONE);
        btnCancelar.setVisibility(View.GONE);
        btnInfoExtra.setVisibility(View.GONE);
        btnInicio.setVisibility(View.GONE);
        btnOrigem.setVisibility(View.GONE);
        btnDestino.setVisibility(View.GONE);
        btnFinal.setVisibility(View.GONE);
        btnLocal.setVisibility(View.GONE);
        btnConfirmaProg.setVisibility(View.GONE);
        btnRejeitaProg.setVisibility(View.GONE);
        layoutTaximetro.setVisibility(View.GONE);
        tvPrevInfo.setVisibility(View.GONE);

        tvnrSolicitacao.setVisibility(View.VISIBLE);
        tvnrSolicitacaoV.setVisibility(View.VISIBLE);

        tvdsFormaPagto.setVisibility(View.VISIBLE);
        tvdsFormaPagtoV.setVisibility(View.VISIBLE);
        tvdsPreferencia.setVisibility(View.GONE);
        tvdsPreferenciaV.setVisibility(View.GONE);

        if (dsPreferencia != null && dsPreferencia.length() > 0) {
            tvdsPreferencia.setVisibility(View.VISIBLE);
            tvdsPreferenciaV.setVisibility(View.VISIBLE);
        }
        tvdsCliente.setVisibility(View.VISIBLE);
        ltAutorizado.setVisibility(View.VISIBLE);
        tvdsClienteV.setVisibility(View.VISIBLE);

        // The single passenger name is shown only without authorizations, and it is hidden again
        // below if shorter than 3 characters.
        if (nrQtdAuts == 0) {
            tvdsPassageiro.setVisibility(View.VISIBLE);
            tvdsPassageiroV.setVisibility(View.VISIBLE);
        }

        tvdsComplementoOrigemV.setVisibility(View.VISIBLE);
        tvdsComplementoOrigem.setVisibility(View.VISIBLE);

        tvdsReferenciaOrigemV.setVisibility(View.VISIBLE);
        tvdsReferenciaOrigem.setVisibility(View.VISIBLE);

        tvdsObsOrigemV.setVisibility(View.VISIBLE);
        tvdsObsOrigem.setVisibility(View.VISIBLE);

        tvdsTelV.setVisibility(View.VISIBLE);
        llTelefones.setVisibility(View.VISIBLE);

        // An empty phone list means mostraTelefonesLinearLayout found nothing valid, so the
        // caption goes too.
        if (llTelefones.getChildCount() == 0) {
            tvdsTelV.setVisibility(View.GONE);
        }

        if (tvdsPassageiro.getText().toString().trim().length() < 3) {
            tvdsPassageiro.setVisibility(View.GONE);
            tvdsPassageiroV.setVisibility(View.GONE);
        }
        if (tvdsKM.getText().toString().equals("") || tvdsKM.getText().toString().equals("0")) {
            tvdsKM.setVisibility(View.GONE);
            tvdsKMV.setVisibility(View.GONE);
        }
        if (tvdsBoleto.getText().toString().equals("") || tvdsBoleto.getText().toString().equals("0")) {
            tvdsBoleto.setVisibility(View.GONE);
            tvdsBoletoV.setVisibility(View.GONE);
        }
        // The value is hidden for '', '0,00' and '0', the forms the row text takes for no amount.
        if (tvdsValor.getText().toString().equals("") || tvdsValor.getText().toString().equals("0,00") || tvdsValor.getText().toString().equals("0")) {
            tvdsValor.setVisibility(View.GONE);
            tvdsValorV.setVisibility(View.GONE);
        }
        if (tvdsCliente.getText().toString().equals("") || tvdsCliente.getText().toString().equals("-")) {
            tvdsCliente.setVisibility(View.GONE);
            tvdsClienteV.setVisibility(View.GONE);
        }
        if (tvdsComplementoOrigem.getText().toString().equals("") || tvdsComplementoOrigem.getText().toString().equals("-")) {
            tvdsComplementoOrigem.setVisibility(View.GONE);
            tvdsComplementoOrigemV.setVisibility(View.GONE);
        }
        if (tvdsObsOrigem.getText().toString().equals("") || tvdsObsOrigem.getText().toString().equals("-")) {
            tvdsObsOrigem.setVisibility(View.GONE);
            tvdsObsOrigemV.setVisibility(View.GONE);
        }
        if (tvdsReferenciaOrigem.getText().toString().equals("") || tvdsReferenciaOrigem.getText().toString().equals("-")) {
            tvdsReferenciaOrigem.setVisibility(View.GONE);
            tvdsReferenciaOrigemV.setVisibility(View.GONE);
        }
        // With no destination rows and an empty or '-' text, the whole destination block is
        // hidden.
        if (chamadoEnderecos.isEmpty() && (tvdsEnderecoDestino.getText().toString().equals("") || tvdsEnderecoDestino.getText().toString().equals("-"))) {
            tvdsEnderecoDestino.setVisibility(View.GONE);
            tvdsEnderecoDestinoV.setVisibility(View.GONE);
            tbEnderecosDestino.setVisibility(View.GONE);
        } else if (stTerminalDestinoAposEmbarque == 1 && cdTipoChamado != 6 && cdStatus != null
                && !cdStatus.equals("4") && !cdStatus.equals("5")) {
            // destination is only shown once the passenger is on board
            tvdsEnderecoDestino.setVisibility(View.GONE);
            tvdsEnderecoDestinoV.setVisibility(View.GONE);
            tbEnderecosDestino.setVisibility(View.GONE);
        }


        // A null status skips every rule below, leaving only the history button and the detail
        // fields.
        if (cdStatus != null) {
            if (!cdStatus.equals("35") && dsInfo.length() > 2) {
                tvINFO.setVisibility(View.VISIBLE);
                tvINFO.setText(dsInfo);
            }
            // Cancel is offered only for statuses '22' and '3', and only when the call allows it.
            if ((cdStatus.equals("22") || cdStatus.equals("3")) && stTerminalCancelarCorrida == 1) {
                btnCancelar.setVisibility(View.VISIBLE);
            }
            if (cdStatus.equals("158")) {
                btnHistorico.setVisibility(View.GONE);
                btnConfirmaProg.setVisibility(View.VISIBLE);
                btnRejeitaProg.setVisibility(View.VISIBLE);
            } else if (cdStatus.equals("159")) {
                btnHistorico.setVisibility(View.GONE);
                btnIniciarProg.setVisibility(View.VISIBLE);
            } else if (cdStatus.equals("35")) {
                // For status '35' the estimate button appears when nrTempoEstimado is set and not
                // '0'. The manual list appears when stPrevisaoManual is 1 or no estimate exists,
                // and the separator only when both are shown. Customer, passenger, origin details
                // and phones are hidden.
                boolean temEstimativa = false;
                if (nrTempoEstimado != null && !nrTempoEstimado.equals("") && !nrTempoEstimado.equals("0")) {
                    temEstimativa = true;
                    btnPrevisaoSistema.setVisibility(View.VISIBLE);
                    btnPrevisaoSistema.setText(Utils.fromHTML(String.format(context.getResources().getString(R.string.textEnviarTempoMinEstRota), nrTempoEstimado)));
                }
                if (stPrevisaoManual == 1 || !temEstimativa) {
                    btnPrevisao.setVisibility(View.VISIBLE);
                    tvPrevInfo.setVisibility(View.VISIBLE);
                }
                if (stPrevisaoManual == 1 && temEstimativa) {
                    tvPrevSep.setVisibility(View.VISIBLE);
                }
                if (stRecusarCorrida == 1) {
                    btnRecusar.setVisibility(View.VISIBLE);
                }
                btnHistorico.setVisibility(View.GONE);
                tvdsCliente.setVisibility(View.GONE);
                ltAutorizado.setVisibility(View.GONE);
                tvdsClienteV.setVisibility(View.GONE);

                tvdsPassageiro.setVisibility(View.GONE);
                tvdsPassageiroV.setVisibility(View.GONE);

                tvdsComplementoOrigemV.setVisibility(View.GONE);
                tvdsComplementoOrigem.setVisibility(View.GONE);

                tvdsReferenciaOrigemV.setVisibility(View.GONE);
                tvdsReferenciaOrigem.setVisibility(View.GONE);

                tvdsObsOrigemV.setVisibility(View.GONE);
                tvdsObsOrigem.setVisibility(View.GONE);

                tvdsTelV.setVisibility(View.GONE);
                llTelefones.setVisibility(View.GONE);

            } else {
                // A '1' in stBluetooth hides the start and finish buttons.
                String stBluetoothAux = prefs.getString("stBluetooth", "");
                if (cdStatus.equals("22")) {
                    mostraComu();
                    btnOrigem.setVisibility(View.VISIBLE);
                    btnLocal.setVisibility(View.VISIBLE);
                    btnLocal.setClickable(true);
                    // In status '22' start also needs stTerminalObrigaLocal 0; in status '3' only
                    // the Bluetooth check applies.
                    if (stTerminalObrigaLocal == 0 && !stBluetoothAux.equals("1")) {
                        btnInicio.setVisibility(View.VISIBLE);
                        btnInicio.setClickable(true);
                    }
                    if (stRecusarCorridaDepPrev == 1) {
                        btnRecusar.setVisibility(View.VISIBLE);
                    }
                }
                if (cdStatus.equals("3")) {
                    if (stRecusarCorridaDepPrev == 1) {
                        btnRecusar.setVisibility(View.VISIBLE);
                    }
                    btnOrigem.setVisibility(View.VISIBLE);
                    btnLocal.setVisibility(View.VISIBLE);
                    if (!stBluetoothAux.equals("1")) {
                        btnInicio.setVisibility(View.VISIBLE);
                    }
                    mostraComu();
                }
                if (cdStatus.equals("4")) {
                    if (cdTipoCalculoDistanciaPrecoFechado.equals("7")) {
                        tvTxVirtualTitulo.setText("Preço Fixo");
                        tvKmRodadoTitulo.setText("Km Orçado");
                    }
                    if (cdTipoCalculoDistanciaPrecoFechado.equals("2")
                            || cdTipoCalculoDistanciaPrecoFechado.equals("6")
                            || cdTipoCalculoDistanciaPrecoFechado.equals("7")) {
                        layoutTaximetro.setVisibility(View.VISIBLE);
                        // Joins TbChamadoDespesa to itself to read rows 0, 1 and 13 of the call in
                        // one query. The LEFT JOIN keeps the row-0 value when the other rows are
                        // missing, and getInt then gives 0 seconds.
                        String queryChamHist = "SELECT a.dsConteudo vlCorrida,b.dsConteudo vlKM,c.dsConteudo nrTempoHoraParada FROM TbChamadoDespesa a Left Join TbChamadoDespesa b on a.cdChamado = b.cdChamado and b.cdTipoPDAFinal = 1 Left Join TbChamadoDespesa c on a.cdChamado = c.cdChamado and c.cdTipoPDAFinal = 13 where a.cdTipoPDAFinal = 0 and a.cdChamado = ?";
                        Cursor cVlCorrida = db.rawQuery(queryChamHist, new String[]{String.valueOf(cdChamado)});
                        cVlCorrida.moveToFirst();
                        if (!cVlCorrida.isAfterLast()) {
                            String vlCorridaFinal = cVlCorrida.getString(0);
                            String vlKM = cVlCorrida.getString(1);

                            // stopped time in seconds, shown as hh:mm:ss
                            int nrTempoParada = cVlCorrida.getInt(2);

                            // Seconds to hh:mm:ss, so 3725 gives 01:02:05.
                            int hr = nrTempoParada / 3600;
                            int m = (nrTempoParada % 3600) / 60;
                            int s = nrTempoParada % 60;
                            String dsTempoHoraParada = String.format("%02d:%02d:%02d", hr, m, s);

                            // Broadcasts the stored values for csrTxVirtualVal to display. No
                            // cdTipoTaximetroBandeira extra is sent, so that receiver hides
                            // ltTarifa.
                            Intent intent = new Intent("br.com.midemex.TAXIMETRO_VIRTUAL_VALORES");
                            intent.putExtra("cdChamado", cdChamado);
                            intent.putExtra("cdCorrida", cdCorrida);
                            intent.putExtra("vlCorridaFinal", vlCorridaFinal);
                            intent.putExtra("vlKM", vlKM);
                            intent.putExtra("dsTempoHoraParada", dsTempoHoraParada);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                        cVlCorrida.close();
                    }
                    if (cdTipoCalculoDistanciaPrecoFechado.equals("6") || cdTipoCalculoDistanciaPrecoFechado.equals("7")) {
                        // Restores the stopped-time controls from stHoraParadaStatus. Mode 2 shows
                        // start for 0, resumes the blink for 1 (-1) and shows the paused state for
                        // 2 (-2), without service calls or writes. Mode 3 sends start for 1 or
                        // pause for 0 to the service again. Mode 4 hides the controls.
                        Cursor cursorChamado = db.query("TbChamado", new String[]{"stHoraParadaStatus"}, "cdChamado=?", new String[]{String.valueOf(cdChamado)}, null, null, null);
                        cursorChamado.moveToFirst();
                        int stHoraCorridaStatus = 0;
                        if (cursorChamado.getCount() > 0) {
                            stHoraCorridaStatus = cursorChamado.getInt(0);
                        }
                        cursorChamado.close();
                        if (cdTipoHoraParadaCalculo == 2) {
                            if (stHoraCorridaStatus == 0) {
                                btnHPIniciarPausa.setVisibility(View.VISIBLE);
                            }
                            if (stHoraCorridaStatus == 1) {
                                AcaoBtnIniciaPausaHP(-1);
                            }
                            if (stHoraCorridaStatus == 2) {
                                AcaoBtnIniciaPausaHP(-2);
                            }
                        } else if (cdTipoHoraParadaCalculo == 3) {
                            btnHPPararPausa.setText(context.getResources().getString(R.string.textBtnPararHPAuto));
                            btnHPIniciarPausa.setText(context.getResources().getString(R.string.textBtnIniciarHPAuto));
                            if (stHoraCorridaStatus == 1) {
                                AcaoBtnIniciarHPAuto();
                            }
                            if (stHoraCorridaStatus == 0) {
                                AcaoBtnPararHPAuto();
                            }
                        } else if (cdTipoHoraParadaCalculo == 4) {
                            btnHPPararPausa.setVisibility(View.GONE);
                            btnHPIniciarPausa.setVisibility(View.GONE);
                            trTempoParadoTitulo.setVisibility(View.INVISIBLE);
                            trTempoParadoText.setVisibility(View.INVISIBLE);
                        }
                    }

                    btnOrigem.setVisibility(View.VISIBLE);
                    btnDestino.setVisibility(View.VISIBLE);
                    if (!stBluetoothAux.equals("1")) {
                        btnFinal.setVisibility(View.VISIBLE);
                    }
                    if (stInfoExtra == 1) {
                        btnInfoExtra.setVisibility(View.VISIBLE);
                    }
                    if (stBoletoImagem == 1) {
                        btnBoletoImagem.setVisibility(View.VISIBLE);
                    }
                    mostraComu();
                }
                if (cdStatus.equals("5")) {
                    if (stEmissaoFactura == 1) {
                        btnEmissaoFactura.setVisibility(View.VISIBLE);
                    }
                    // In status '5' the finish button is relabeled and reused to finish again.
                    btnFinal.setText("Re-Finalizar");
                    btnHistorico.setVisibility(View.VISIBLE);
                    btnFinal.setVisibility(View.VISIBLE);
                    btnOrigem.setVisibility(View.VISIBLE);
                    btnDestino.setVisibility(View.VISIBLE);
                    btnComunicacao.setVisibility(View.GONE);
                    if (stBoletoImagem == 1) {
                        btnBoletoImagem.setVisibility(View.VISIBLE);
                    }
                }
                if (cdStatus.equals("0")) {
                    btnHistorico.setVisibility(View.VISIBLE);
                    btnConfirmaQTA.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    
/**
 * Captures the end time and GPS position (kept for finalCorrida), shows a progress dialog and
 * starts the estimate request. It sends the branch, the user 'siglaFilial.siglaUsuario', the ride
 * id, the start and current coordinates, a fixed version string and the end time. The reply is
 * handled by doReceiverEstimativaTaximetroVirtual.
 */
public void ResgataEstimativaTaximetroVirtual() {
        prefsHelperDB.getPreference(cdFilialChamado, "prefCdPessoa", "");
        String dsSiglaFilial = prefsHelperDB.getPreference(cdFilialChamado, "prefDsSiglaFilial", "");
        String dsSiglaUsuario = prefsHelperDB.getPreference(cdFilialChamado, "prefDsSiglaUsuario", "");
        String dsUsr = dsSiglaFilial + "." + dsSiglaUsuario;

        String nrLatLng = "";
        try {
            nrLatLng = service.GetLatLngAtual();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // GetLatLngAtual gives 'lat,lng', and a missing part becomes empty. When the call throws,
        // the empty string gives empty coordinates.
        String[] dados = nrLatLng.split("\\,");
        String nrLat = (dados.length > 0) ? dados[0] : "";
        String nrLng = (dados.length > 1) ? dados[1] : "";
        nrLatTxVirtual = nrLat;
        nrLngTxVirtual = nrLng;
        try {
            // If this throws, dtFinalTxVirtual keeps its earlier value, which starts empty.
            dtFinalTxVirtual = service.GetDataHoraStr();
        } catch (Exception e) {

        }
        pd = ProgressDialog.show(context, context.getResources().getString(R.string.textMideMexInfo), context.getResources().getString(R.string.textEnviandoRequisicao), true, true);

        GetEstimativaTaximetroVirtual asynct = new GetEstimativaTaximetroVirtual();
        asynct.execute("https://portal.example/suporte/handler/interacao/Suporte.ashx", cdFilialChamado, dsUsr, String.valueOf(cdCorrida), nrLatInicio, nrLngInicio, nrLat, nrLng, "2.187", dtFinalTxVirtual);
    }

    
/**
 * '&' is replaced first so that the entities added by the later replacements are not escaped
 * again; 'a<b&c' becomes 'a&lt;b&amp;c'. Quotes are left as they are. A null text throws.
 */
private static String escapeXml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    
public void onInfoExtra() {
        // The @ref@, @cp@ and @dt@ placeholders are passed unchanged to sendMessageServerFilial.
        // The toast appears only when sending did not throw.
        String msg = "<msg><ref>@ref@</ref><st>" + "149" + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado + "</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
    }

    
/**
 * Sent after the release-time check and confirmation in onIniciarProg.
 */
public void enviaIniciaProg() {
        String msg = "<msg><ref>@ref@</ref><st>" + "161" + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado + "</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
    }

    
/**
 * Sent after confirmation in onConfirmaProg.
 */
public void enviaConfirmaProg() {
        String msg = "<msg><ref>@ref@</ref><st>" + "159" + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado + "</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
    }

    
/**
 * Sent after confirmation in onRejeitaProg.
 */
public void enviaRejeitaProg() {
        String msg = "<msg><ref>@ref@</ref><st>" + "160" + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado + "</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
    }

    
/**
 * Sent after confirmation in onRecusar.
 */
public void enviaRecusa() {
        String msg = "<msg><ref>@ref@</ref><st>" + "148" + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado + "</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
    }

    
public void enviaPrevisao(String dsTempo) {
        String msg = "<msg><ref>@ref@</ref><st>22</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado + "</c><c>" + dsTempo + "</c><c>@lat@</c><c>@lng@</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            return;
        }
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviadaAguardeRetorno), Toast.LENGTH_LONG).show();
    }

    
/**
 * Changes only TbChamado.cdStatus; the buttons change only when loadButton is also called. Errors
 * are swallowed.
 */
public void upStatus(String dsStatus) {
        try {

            ContentValues values;
            values = new ContentValues();
            values.put("cdStatus", dsStatus);

            db.update("TbChamado", values, "cdChamado = ?", new String[]{String.valueOf(cdChamado)});
            values.clear();
        } catch (Exception e) {

        }
    }


    public void localCorrida(){
        String sMensagem = "";
        try{
            // parseInt throws when the branch is not numeric. A RemoteException from the queue
            // check is ignored and the send goes ahead.
            if(service.mensagemFilaNaFila(nrSeqMsgLocal, Integer.parseInt(cdFilialChamado))){
                //mensagem em fila nao pode reenviar!
                Log.d("localCorrida","não executou");
                return;
            }
        }catch (RemoteException e) {}
        sMensagem = "<msg><ref>@ref@</ref><st>3</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"+cdChamado+"</c><c>"+String.valueOf(cdCorridaAutorizacaoSel)+"</c><c>@lat@</c><c>@lng@</c></msg>";
        try {
            btnLocal.setClickable(false);
            nrSeqMsgLocal = service.sendMessageServerFilial(cdFilialChamado, sMensagem);
        } catch (RemoteException e) {
            e.printStackTrace();
            btnLocal.setClickable(true);
            return;
        }
        if(cdCorridaAutorizacaoSel != 0){
            try{
                ContentValues valores = new ContentValues();
                valores.put("stLocal", 1);
                valores.put("cdStatus", 3);
                valores.put("dtLocal", service.GetDataHoraStr());
                db.update("TbChamadoAutorizacao", valores, "stLocal = 0 and cdCorridaAutorizacao = '"+cdCorridaAutorizacaoSel+"'", null);
                valores.clear();
            }catch(Exception e){}
            finally {
                // Reloads the authorization buttons whether or not the update worked.
                loadBTN(cdChamado);
            }
        }
        // Status 3 is applied locally once the send went out.
        upStatus("3");
        // Other tabs reload before this screen switches its own buttons to status '3'.
        loadTAB();
        loadButton("3");
        Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_SHORT).show();
    }

    
/**
 * Two-phase boarding check. The first call opens taxi_corrida_fim with only the needed login and
 * password fields and returns false. The dialog button posts doValidaEmbarque, and the second
 * call, finding the dialog showing, compares the typed values. Stored values may be 'type|value':
 * '1' gives a text keyboard and '2' a numeric one, so '2|1234' expects '1234'.
 */
public boolean embarqueSenha(){

        Boolean btAbreDialogo = false;
        if(dialog != null && dialog.isShowing())
            btAbreDialogo = true;

        String dsSenhaUtilizador = "";
        String dsSenhaPassagem = "";
        String stTipoTeclado = "2";
        String stTipoTecladoOp = "2";

        Cursor cursor = db.query("TbChamado", new String[]{"dsLoginTerminal,dsSenhaTerminal,stGravaValida"} ,"cdChamado=?", new String[]{cdChamado}, null, null, null);
        cursor.moveToFirst();

        if(cursor.getCount()>0){
            dsSenhaUtilizador = cursor.getString(0);
            dsSenhaPassagem = cursor.getString(1);
            // A selected authorization's dsSenha replaces the call password, with '/' read as the
            // type separator, so '2/1234' becomes '2|1234'.
            if(cdCorridaAutorizacaoSel != 0){
                Cursor cursorAutorizacao = db.query("TbChamadoAutorizacao", new String[]{"dsSenha"} ,"cdCorridaAutorizacao='"+cdCorridaAutorizacaoSel+"'", null, null, null, null);
                cursorAutorizacao.moveToFirst();
                if(cursorAutorizacao.getCount()>0){
                    dsSenhaPassagem = cursorAutorizacao.getString(0);
                    dsSenhaPassagem = dsSenhaPassagem.replace("/", "|");
                }
                cursorAutorizacao.close();
            }

            if(dsSenhaUtilizador.split("\\|").length > 1) {
                stTipoTeclado = dsSenhaUtilizador.split("\\|")[0];
                dsSenhaUtilizador = dsSenhaUtilizador.split("\\|")[1];
            }

            if(dsSenhaPassagem.split("\\|").length > 1) {
                stTipoTecladoOp = dsSenhaPassagem.split("\\|")[0];
                dsSenhaPassagem = dsSenhaPassagem.split("\\|")[1];
            }

            cursor.getString(2);

        }

        cursor.close();

        // With neither value stored, boarding needs no check.
        if(dsSenhaUtilizador.equals("") && dsSenhaPassagem.equals(""))
            return true;

        if(!btAbreDialogo){
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.taxi_corrida_fim);
            dialog.setTitle(context.getResources().getString(R.string.textValidacaoNoEmbarque));
            dialog.show();

            //DADOS DE PAGAMENTO
            tvValorDesconto = dialog.findViewById(R.id.tvValorDesconto);
            tvValorTaxa = dialog.findViewById(R.id.tvValorTaxa);
            tvValorTotal = dialog.findViewById(R.id.tvValorTotal);

            etValorDesconto = dialog.findViewById(R.id.etValorDesconto);
            etValorTaxa = dialog.findViewById(R.id.etValorTaxa);
            etValorTotal = dialog.findViewById(R.id.etValorTotal);

            tvValorDesconto.setVisibility(View.GONE);
            tvValorTaxa.setVisibility(View.GONE);
            tvValorTotal.setVisibility(View.GONE);

            etValorDesconto.setVisibility(View.GONE);
            etValorTaxa.setVisibility(View.GONE);
            etValorTotal.setVisibility(View.GONE);

            //CPF
            tlCPF = dialog.findViewById(R.id.tlCPF);
            etCPF = dialog.findViewById(R.id.etCPF);
            tvCPF = dialog.findViewById(R.id.tvCPF);

            //CARTAO
            tlCartao = dialog.findViewById(R.id.tlCartao);
            etCartao = dialog.findViewById(R.id.etCartao);
            tvCartao = dialog.findViewById(R.id.tvCartao);

            //SENHA
            etValorCorrida = dialog.findViewById(R.id.etValorCorrida);
            etUtilizador = dialog.findViewById(R.id.etUtilizador);
            etSenha = dialog.findViewById(R.id.etSenha);
            etKMCorrida = dialog.findViewById(R.id.etKMCorrida);
            etBoletoCorrida = dialog.findViewById(R.id.etBoletoCorrida);

            tvSenha = dialog.findViewById(R.id.tvSenha);
            tvUtilizador = dialog.findViewById(R.id.tvUtilizador);
            tvKMCorrida = dialog.findViewById(R.id.tvKMCorrida);
            tvValorCorrida = dialog.findViewById(R.id.tvValorCorrida);
            tvBoletoCorrida = dialog.findViewById(R.id.tvBoletoCorrida);

            btnCorridaValida = dialog.findViewById(R.id.btnCorridaComfirma);
            // Sizes the confirm button with the same font mapping as onCreateView.
            nrWidth = 21;
            String sHeight = prefs.getString("prefFontSizeKey", "");
            if(sHeight.equals("0")){
                nrWidth = 18;
            }
            if(sHeight.equals("2")){
                nrWidth = 26;
            }
            if(sHeight.equals("3")){
                nrWidth = 29;
            }
            btnCorridaValida.setTextSize(nrWidth + 3);

            btnCorridaValida.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.post(doValidaEmbarque);

                }
            });

            etValorCorrida.setVisibility(View.GONE);
            etUtilizador.setVisibility(View.GONE);
            etSenha.setVisibility(View.GONE);
            etKMCorrida.setVisibility(View.GONE);
            etBoletoCorrida.setVisibility(View.GONE);

            tvSenha.setVisibility(View.GONE);
            tvUtilizador.setVisibility(View.GONE);
            tvKMCorrida.setVisibility(View.GONE);
            tvValorCorrida.setVisibility(View.GONE);
            tvBoletoCorrida.setVisibility(View.GONE);


            tvCPF.setVisibility(View.GONE);
            tlCPF.setVisibility(View.GONE);
            etCPF.setVisibility(View.GONE);

            tvCartao.setVisibility(View.GONE);
            tlCartao.setVisibility(View.GONE);
            etCartao.setVisibility(View.GONE);

            // The password field is numeric and masked only for type '2'. With type '1' the login
            // field is set to text, and other types keep the layout's settings.
            if(stTipoTeclado.equals("1")){
                etUtilizador.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            if(stTipoTecladoOp.equals("2")) {
                etSenha.setInputType(InputType.TYPE_CLASS_NUMBER);
                etSenha.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if(stTipoTeclado.equals("2")){
                etUtilizador.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            if(!dsSenhaUtilizador.equals("")){
                etUtilizador.setVisibility(View.VISIBLE);
                tvUtilizador.setVisibility(View.VISIBLE);
            }
            if(!dsSenhaPassagem.equals("")){
                etSenha.setVisibility(View.VISIBLE);
                tvSenha.setVisibility(View.VISIBLE);
            }

            return false;
        }else{
            String dsSenhaUX = etUtilizador.getText().toString();
            String dsSenhaEX = etSenha.getText().toString();
            // A value that is not stored must be typed as empty, and its field is hidden, so it
            // stays empty.
            boolean isSenhaUtilizador = dsSenhaUtilizador.equals(dsSenhaUX);
            boolean isSenhaExecutor = dsSenhaPassagem.equals(dsSenhaEX);
            if(!isSenhaExecutor || !isSenhaUtilizador){
                AlertaSenhaReprovada();
                // The server is told of failed and passed attempts alike, with type 'E' and the
                // typed password.
                notificaSenha("E", dsSenhaEX);
                return false;
            }else{
                dialog.dismiss();
                InfoSenhaPassou();
                notificaSenha("E", dsSenhaEX);
            }
        }
        return true;
    }

    
/**
 * Same two-phase flow as embarqueSenha, for landing one authorization of a shared ride; it reports
 * type 'DC'. An authorization already marked stSenhaFinalValidada returns true without a dialog.
 * It does not set stPassouComSenha.
 */
public boolean desembarqueSenhaCompartilhado(){

        Boolean btAbreDialogo = false;
        if(dialog != null && dialog.isShowing())
            btAbreDialogo = true;

        String dsSenhaUtilizador = "";
        String dsSenhaPassagem = "";
        String stTipoTeclado = "2";
        String stTipoTecladoOp = "2";

        Cursor cursor = db.query("TbChamado", new String[]{"dsLoginTerminal,dsSenhaTerminal,stGravaValida"} ,"cdChamado=?", new String[]{cdChamado}, null, null, null);
        cursor.moveToFirst();

        if(cursor.getCount()>0){
            dsSenhaUtilizador = cursor.getString(0);
            dsSenhaPassagem = cursor.getString(1);
            if(cdCorridaAutorizacaoSel != 0){
                Cursor cursorAutorizacao = db.query("TbChamadoAutorizacao", new String[]{"dsSenha,stSenhaFinalValidada"} ,"cdCorridaAutorizacao='"+cdCorridaAutorizacaoSel+"'", null, null, null, null);
                cursorAutorizacao.moveToFirst();
                if(cursorAutorizacao.getCount()>0){
                    dsSenhaPassagem = cursorAutorizacao.getString(0);
                    dsSenhaPassagem = dsSenhaPassagem.replace("/","|");
                    // A landing already validated for this authorization needs no second check;
                    // both cursors are closed before the early return.
                    if(cursorAutorizacao.getInt(1)==1){
                        cursorAutorizacao.close();
                        cursor.close();
                        return true;
                    }
                }
                cursorAutorizacao.close();
            }

            if(dsSenhaUtilizador.split("\\|").length > 1) {
                stTipoTeclado = dsSenhaUtilizador.split("\\|")[0];
                dsSenhaUtilizador = dsSenhaUtilizador.split("\\|")[1];
            }

            if(dsSenhaPassagem.split("\\|").length > 1) {
                stTipoTecladoOp = dsSenhaPassagem.split("\\|")[0];
                dsSenhaPassagem = dsSenhaPassagem.split("\\|")[1];
            }

            cursor.getString(2);

        }

        cursor.close();

        if(dsSenhaUtilizador.equals("") && dsSenhaPassagem.equals(""))
            return true;

        if(!btAbreDialogo){
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.taxi_corrida_fim);
            dialog.setTitle(context.getResources().getString(R.string.textValidacaoNoDesembarque));
            dialog.show();

            //DADOS DE PAGAMENTO
            tvValorDesconto = dialog.findViewById(R.id.tvValorDesconto);
            tvValorTaxa = dialog.findViewById(R.id.tvValorTaxa);
            tvValorTotal = dialog.findViewById(R.id.tvValorTotal);

            etValorDesconto = dialog.findViewById(R.id.etValorDesconto);
            etValorTaxa = dialog.findViewById(R.id.etValorTaxa);
            etValorTotal = dialog.findViewById(R.id.etValorTotal);

            tvValorDesconto.setVisibility(View.GONE);
            tvValorTaxa.setVisibility(View.GONE);
            tvValorTotal.setVisibility(View.GONE);

            etValorDesconto.setVisibility(View.GONE);
            etValorTaxa.setVisibility(View.GONE);
            etValorTotal.setVisibility(View.GONE);

            //CPF
            tlCPF = dialog.findViewById(R.id.tlCPF);
            etCPF = dialog.findViewById(R.id.etCPF);
            tvCPF = dialog.findViewById(R.id.tvCPF);

            //CARTAO
            tlCartao = dialog.findViewById(R.id.tlCartao);
            etCartao = dialog.findViewById(R.id.etCartao);
            tvCartao = dialog.findViewById(R.id.tvCartao);

            //SENHA
            etValorCorrida = dialog.findViewById(R.id.etValorCorrida);
            etUtilizador = dialog.findViewById(R.id.etUtilizador);
            etSenha = dialog.findViewById(R.id.etSenha);
            etKMCorrida = dialog.findViewById(R.id.etKMCorrida);
            etBoletoCorrida = dialog.findViewById(R.id.etBoletoCorrida);

            tvSenha = dialog.findViewById(R.id.tvSenha);
            tvUtilizador = dialog.findViewById(R.id.tvUtilizador);
            tvKMCorrida = dialog.findViewById(R.id.tvKMCorrida);
            tvValorCorrida = dialog.findViewById(R.id.tvValorCorrida);
            tvBoletoCorrida = dialog.findViewById(R.id.tvBoletoCorrida);

            btnCorridaValida = dialog.findViewById(R.id.btnCorridaComfirma);
            nrWidth = 21;
            String sHeight = prefs.getString("prefFontSizeKey", "");
            if(sHeight.equals("0")){
                nrWidth = 18;
            }
            if(sHeight.equals("2")){
                nrWidth = 26;
            }
            if(sHeight.equals("3")){
                nrWidth = 29;
            }
            btnCorridaValida.setTextSize(nrWidth + 3);

            btnCorridaValida.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHandler.post(doValidaDesembarqueCompartilhado);

                }
            });

            etValorCorrida.setVisibility(View.GONE);
            etUtilizador.setVisibility(View.GONE);
            etSenha.setVisibility(View.GONE);
            etKMCorrida.setVisibility(View.GONE);
            etBoletoCorrida.setVisibility(View.GONE);

            tvSenha.setVisibility(View.GONE);
            tvUtilizador.setVisibility(View.GONE);
            tvKMCorrida.setVisibility(View.GONE);
            tvValorCorrida.setVisibility(View.GONE);
            tvBoletoCorrida.setVisibility(View.GONE);


            tvCPF.setVisibility(View.GONE);
            tlCPF.setVisibility(View.GONE);
            etCPF.setVisibility(View.GONE);

            tvCartao.setVisibility(View.GONE);
            tlCartao.setVisibility(View.GONE);
            etCartao.setVisibility(View.GONE);

            if(stTipoTeclado.equals("1")){
                etUtilizador.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            if(stTipoTecladoOp.equals("2")) {
                etSenha.setInputType(InputType.TYPE_CLASS_NUMBER);
                etSenha.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            if(stTipoTeclado.equals("2")){
                etUtilizador.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            if(!dsSenhaUtilizador.equals("")){
                etUtilizador.setVisibility(View.VISIBLE);
                tvUtilizador.setVisibility(View.VISIBLE);
            }
            if(!dsSenhaPassagem.equals("")){
                etSenha.setVisibility(View.VISIBLE);
                tvSenha.setVisibility(View.VISIBLE);
            }

            return false;
        }else{
            String dsSenhaUX = etUtilizador.getText().toString();
            String dsSenhaEX = etSenha.getText().toString();
            boolean isSenhaUtilizador = dsSenhaUtilizador.equals(dsSenhaUX);
            boolean isSenhaExecutor = dsSenhaPassagem.equals(dsSenhaEX);
            if(!isSenhaExecutor || !isSenhaUtilizador){
                AlertaSenhaReprovada();
                notificaSenha("DC", dsSenhaEX);
                return false;
            }else{
                dialog.dismiss();
                InfoSenhaPassou();
                notificaSenha("DC", dsSenhaEX);
                if(isSenhaExecutor && isSenhaUtilizador){
                    ContentValues valores = new ContentValues();
                    valores.put("stSenhaFinalValidada", 1);
                    // Marks every authorization of this call whose dsSenha ends with '/' plus the
                    // typed password. LIKE '%/1234' matches a stored '2/1234'; passwords stored
                    // without '/' are not marked.
                    db.update("TbChamadoAutorizacao", valores, "cdChamado = ? and dsSenha like ?", new String[]{cdChamado, "%/"+dsSenhaEX});
                    valores.clear();
                }
            }
        }
        return true;
    }

    
/**
 * Opens the rating dialog and returns false, showing only the bars whose letters appear in
 * dsTPAvaliacao, a comma list of C, V and M. If the shared dialog is already showing, it returns
 * true without rating.
 */
public boolean desembarqueAvaliacao(){

        Boolean btAbreDialogo = false;
        if(dialog != null && dialog.isShowing())
            btAbreDialogo = true;

        if(!btAbreDialogo){
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.taxi_corrida_avaliacao);
            dialog.setTitle(context.getResources().getString(R.string.textAvaliacao));
            dialog.show();

            //AVALIAÇÃO
            rbCorrida = dialog.findViewById(R.id.rbCorrida);
            rbVeiculo = dialog.findViewById(R.id.rbVeiculo);
            rbMotorista = dialog.findViewById(R.id.rbMotorista);

            TextView tvCorrida = dialog.findViewById(R.id.tvCorrida);
            TextView tvVeiculo = dialog.findViewById(R.id.tvVeiculo);
            TextView tvMotorista = dialog.findViewById(R.id.tvMotorista);

            rbCorrida.setVisibility(View.GONE);
            rbVeiculo.setVisibility(View.GONE);
            rbMotorista.setVisibility(View.GONE);

            tvCorrida.setVisibility(View.GONE);
            tvVeiculo.setVisibility(View.GONE);
            tvMotorista.setVisibility(View.GONE);

            String[] dsAvaliacao = dsTPAvaliacao.split(",");
            for(int m = 0; m<dsAvaliacao.length; m++){
                String dsAtual = dsAvaliacao[m];
                if (dsAtual.equals("C")) {
                    rbCorrida.setVisibility(View.VISIBLE);
                    tvCorrida.setVisibility(View.VISIBLE);
                }
                if (dsAtual.equals("V")) {
                    rbVeiculo.setVisibility(View.VISIBLE);
                    tvVeiculo.setVisibility(View.VISIBLE);
                }
                if (dsAtual.equals("M")) {
                    rbMotorista.setVisibility(View.VISIBLE);
                    tvMotorista.setVisibility(View.VISIBLE);
                }
            }

            btnCorridaValida = dialog.findViewById(R.id.btnCorridaComfirma);
            nrWidth = 21;
            String sHeight = prefs.getString("prefFontSizeKey", "");
            if(sHeight.equals("0")){
                nrWidth = 18;
            }
            if(sHeight.equals("2")){
                nrWidth = 26;
            }
            if(sHeight.equals("3")){
                nrWidth = 29;
            }
            btnCorridaValida.setTextSize(nrWidth + 3);

            btnCorridaValida.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebuilt from scratch in dsTPAvaliacao order, so 'C,M' with 4 and 5 stars
                    // gives 'C;4.0|M;5.0'.
                    dsTPAvaliacaoVal = "";
                    String[] dsAvaliacao = dsTPAvaliacao.split(",");
                    for(int m = 0; m<dsAvaliacao.length; m++) {
                        String dsAtual = dsAvaliacao[m];
                        if (dsAtual.equals("C")) {
                            dsTPAvaliacaoVal += dsTPAvaliacaoVal.equals("")?"":"|";
                            dsTPAvaliacaoVal += "C;"+String.valueOf(rbCorrida.getRating());
                        }
                        if (dsAtual.equals("V")) {
                            dsTPAvaliacaoVal += dsTPAvaliacaoVal.equals("")?"":"|";
                            dsTPAvaliacaoVal += "V;"+String.valueOf(rbVeiculo.getRating());
                        }
                        if (dsAtual.equals("M")) {
                            dsTPAvaliacaoVal += dsTPAvaliacaoVal.equals("")?"":"|";
                            dsTPAvaliacaoVal += "M;"+String.valueOf(rbMotorista.getRating());
                        }
                    }
                    // The dialog closes first and finalCorrida runs again; the now non-empty
                    // ratings skip this step.
                    dialog.dismiss();
                    mHandler.post(doValidaDesembarque);
                }
            });
        }else{
            return true;
        }
        return false;
    }


    /**
     * Re-enters finalCorrida as a fresh run that is neither validated nor paid. State fields such
     * as stPassouComSenha and dsTPAvaliacaoVal decide which steps are skipped.
     */
    private Runnable doValidaDesembarque = new Runnable() {
        @Override
        public void run() {
            finalCorrida(false, false);
        }
    };

    /**
     * Landing check for the whole call. The first call opens a read-only summary with amounts from
     * expense rows 1, 3, 8, 9, 15 and 16, plus the needed login, password, card or CPF field, and
     * returns false. The second call compares the typed values. In mode 2 an empty password lets
     * the ride close unvalidated: it returns true with stPassouComSenha false.
     */
    public boolean desembarqueSenha() {
        Cursor chamadoCursor, autorizacaoCursor, despesaCursor;

        boolean stSenhaValidada = false;
        String vlChamado = "";
        String dsLoginValidacao = "2";
        String dsSenhaValidacao = "2";

        // verifica se o diálogo de validação já está aberto
        boolean dialogAberto = false;
        if ((dialog != null) && dialog.isShowing()) {
            dialogAberto = true;
        }

        // Reset on each call; they are also the values finalCorrida later puts in its message.
        dsLoginTerminal = "";
        dsSenhaTerminal = "";

        chamadoCursor = db.query("TbChamado", new String[]{"dsLoginTerminal,dsSenhaTerminal,stGravaValida,vlChamado"}, "cdChamado=?", new String[]{String.valueOf(cdChamado)}, null, null, null);
        chamadoCursor.moveToFirst();
        if (chamadoCursor.getCount() > 0) {
            dsLoginTerminal = chamadoCursor.getString(0);
            dsSenhaTerminal = chamadoCursor.getString(1);
            if (cdCorridaAutorizacaoSel != 0) {
                autorizacaoCursor = db.query("TbChamadoAutorizacao", new String[]{"dsSenha,stSenhaFinalValidada"}, "cdCorridaAutorizacao='" + cdCorridaAutorizacaoSel + "'", null, null, null, null);
                autorizacaoCursor.moveToFirst();
                if (autorizacaoCursor.getCount() > 0) {
                    dsSenhaTerminal = autorizacaoCursor.getString(0);
                    dsSenhaTerminal = dsSenhaTerminal.replace("/", "|");
                    // An authorization already validated at landing needs nothing more; both
                    // cursors are closed before returning true.
                    if (autorizacaoCursor.getInt(1) == 1) {
                        autorizacaoCursor.close();
                        chamadoCursor.close();
                        return true;
                    }
                }
                autorizacaoCursor.close();
            }
            // The row amount is formatted as BRL in the default locale and then given the call's
            // own symbol.
            NumberFormat defaultFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
            defaultFormat.setCurrency(Currency.getInstance("BRL"));
            vlChamado = defaultFormat.format(chamadoCursor.getFloat(3));
            vlChamado = vlChamado.replace("R$", dsSimboloMonetario);
            vlChamado = vlChamado.replace("BRL", dsSimboloMonetario);
            chamadoCursor.getString(2);

            // A 'type|value' entry supplies the keyboard type; a plain value means type '2',
            // numeric and masked.
            if (dsLoginTerminal.split("\\|").length > 1) {
                dsLoginValidacao = dsLoginTerminal.split("\\|")[0];
                dsLoginTerminal = dsLoginTerminal.split("\\|")[1];
            } else {
                dsLoginValidacao = "2";
            }
            if (dsSenhaTerminal.split("\\|").length > 1) {
                dsSenhaValidacao = dsSenhaTerminal.split("\\|")[0];
                dsSenhaTerminal = dsSenhaTerminal.split("\\|")[1];
            } else {
                dsSenhaValidacao = "2";
            }
        }
        chamadoCursor.close();

        despesaCursor = db.query("TbChamadoDespesa", new String[]{"cdTipoPDAFinal", "dsConteudo"}, "cdChamado=? and cdTipoPDAFinal in (1,3,8,9,15,16)", new String[]{String.valueOf(cdChamado)}, null, null, null);
        despesaCursor.moveToFirst();
        String kmCorrida = "", vlCorridaDespesa = "", vlDescontoPercentualDespesa = "", vlDescontoDespesa = "", vlTxServicoDespesa = "", vlServicoDespesa = "";

        while (!despesaCursor.isAfterLast()) {
            int ind = despesaCursor.getInt(0);
            String dsConteudo = despesaCursor.getString(1);
            switch (ind) {
                case 1:
                    kmCorrida = dsConteudo;
                    break;
                case 3:
                    vlCorridaDespesa = dsConteudo;
                    break;
                case 8:
                    vlDescontoPercentualDespesa = dsConteudo;
                    break;
                case 9:
                    vlDescontoDespesa = dsConteudo;
                    break;
                case 15:
                    vlTxServicoDespesa = dsConteudo;
                    break;
                case 16:
                    vlServicoDespesa = dsConteudo;
                    break;
            }
            despesaCursor.moveToNext();
        }
        despesaCursor.close();

        // With neither a stored login nor a password, the method returns true without any dialog.
        if (!dsLoginTerminal.equals("") || !dsSenhaTerminal.equals("")) {
            if (!dialogAberto) {
                dialog = new Dialog(context);
                dialog.setContentView(R.layout.taxi_corrida_fim);
                dialog.setTitle(context.getResources().getString(R.string.textValidacaoNoDesembarque));
                dialog.show();
                // Checked once, when the dialog opens. With rateio mode 1 an open shared ride
                // hides the amount row.
                boolean stCorridaCompartilhada = TemCorridaCompartilhadaEmAberto();
                tlCPF = (TableLayout) dialog.findViewById(R.id.tlCPF);
                etCPF = (EditText) dialog.findViewById(R.id.etCPF);
                tvCPF = (TextView) dialog.findViewById(R.id.tvCPF);
                tlCartao = (TableLayout) dialog.findViewById(R.id.tlCartao);
                etCartao = (EditText) dialog.findViewById(R.id.etCartao);
                tvCartao = (TextView) dialog.findViewById(R.id.tvCartao);
                tvValorDesconto = (TextView) dialog.findViewById(R.id.tvValorDesconto);
                etValorDesconto = (EditText) dialog.findViewById(R.id.etValorDesconto);
                tvValorTaxa = (TextView) dialog.findViewById(R.id.tvValorTaxa);
                tvValorTotal = (TextView) dialog.findViewById(R.id.tvValorTotal);
                etValorTaxa = (EditText) dialog.findViewById(R.id.etValorTaxa);
                etValorTotal = (EditText) dialog.findViewById(R.id.etValorTotal);
                tvValorTaxa.setVisibility(View.GONE);
                tvValorTotal.setVisibility(View.GONE);
                etValorTaxa.setVisibility(View.GONE);
                etValorTotal.setVisibility(View.GONE);
                etValorCorrida = (EditText) dialog.findViewById(R.id.etValorCorrida);
                etUtilizador = (EditText) dialog.findViewById(R.id.etUtilizador);
                etSenha = (EditText) dialog.findViewById(R.id.etSenha);
                etKMCorrida = (EditText) dialog.findViewById(R.id.etKMCorrida);
                etBoletoCorrida = (EditText) dialog.findViewById(R.id.etBoletoCorrida);
                tvSenha = (TextView) dialog.findViewById(R.id.tvSenha);
                tvUtilizador = (TextView) dialog.findViewById(R.id.tvUtilizador);
                tvKMCorrida = (TextView) dialog.findViewById(R.id.tvKMCorrida);
                tvValorCorrida = (TextView) dialog.findViewById(R.id.tvValorCorrida);
                tvBoletoCorrida = (TextView) dialog.findViewById(R.id.tvBoletoCorrida);
                btnCorridaValida = (Button) dialog.findViewById(R.id.btnCorridaComfirma);
                nrWidth = 21;
                String fontSize = prefs.getString("prefFontSizeKey", "");
                if (fontSize.equals("0")) {
                    nrWidth = 18;
                }
                if (fontSize.equals("2")) {
                    nrWidth = 26;
                }
                if (fontSize.equals("3")) {
                    nrWidth = 29;
                }
                btnCorridaValida.setTextSize(nrWidth + 3);
                btnCorridaValida.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHandler.post(doValidaDesembarque);
                    }
                });

                etValorCorrida.setText(vlCorridaDespesa);
                etValorCorrida.setFocusable(false);
                etValorCorrida.setVisibility(View.VISIBLE);
                tvValorCorrida.setVisibility(View.VISIBLE);

                // etValorCorrida keeps the row-3 expense value only when both the discount and the
                // fee are positive; each zero branch sets it to vlChamado instead. A positive
                // discount shows the total and the discount with its percent. parseFloat throws on
                // text that is not a number.
                if (!vlDescontoDespesa.equals("") && !vlDescontoDespesa.equals("0,00") && Float.parseFloat(vlDescontoDespesa.replace(".", "").replace(",", ".")) > 0) {
                    etValorTotal.setText(vlChamado);
                    etValorTotal.setFocusable(false);
                    etValorTotal.setVisibility(View.VISIBLE);
                    tvValorTotal.setVisibility(View.VISIBLE);
                    etValorDesconto.setText(vlDescontoDespesa);
                    etValorDesconto.setFocusable(false);
                    etValorDesconto.setVisibility(View.VISIBLE);
                    tvValorDesconto.setVisibility(View.VISIBLE);
                    tvValorDesconto.setText(context.getResources().getString(R.string.textValorDoDesconto) + " " + vlDescontoPercentualDespesa + "%");
                } else {
                    etValorCorrida.setText(vlChamado);
                }

                if (!vlServicoDespesa.equals("") && !vlServicoDespesa.equals("0,00") && Float.parseFloat(vlServicoDespesa.replace(".", "").replace(",", ".")) > 0) {
                    etValorTotal.setText(vlChamado);
                    etValorTotal.setFocusable(false);
                    etValorTotal.setVisibility(View.VISIBLE);
                    tvValorTotal.setVisibility(View.VISIBLE);
                    etValorTaxa.setText(vlServicoDespesa);
                    etValorTaxa.setFocusable(false);
                    etValorTaxa.setVisibility(View.VISIBLE);
                    tvValorTaxa.setVisibility(View.VISIBLE);
                    tvValorTaxa.setText(context.getResources().getString(R.string.textValorDaTaxa) + " " + vlTxServicoDespesa + "%");
                } else {
                    etValorCorrida.setText(vlChamado);
                }

                etUtilizador.setVisibility(View.GONE);
                etSenha.setVisibility(View.GONE);
                etKMCorrida.setVisibility(View.GONE);
                tvKMCorrida.setVisibility(View.GONE);
                etBoletoCorrida.setVisibility(View.GONE);
                tvSenha.setVisibility(View.GONE);
                tvUtilizador.setVisibility(View.GONE);
                tvBoletoCorrida.setVisibility(View.GONE);
                tvCPF.setVisibility(View.GONE);
                tlCPF.setVisibility(View.GONE);
                etCPF.setVisibility(View.GONE);
                tvCartao.setVisibility(View.GONE);
                tlCartao.setVisibility(View.GONE);
                etCartao.setVisibility(View.GONE);
                // Km is shown read-only only when it is mandatory for the call.
                if (stTerminalKMObrigatorio == 1) {
                    etKMCorrida.setText(kmCorrida);
                    etKMCorrida.setFocusable(false);
                    etKMCorrida.setVisibility(View.VISIBLE);
                    tvKMCorrida.setVisibility(View.VISIBLE);
                }
                if (stCorridaCompartilhada && cdTipoCorridaRateioModo == 1) {
                    tvValorCorrida.setVisibility(View.GONE);
                    etValorCorrida.setVisibility(View.GONE);
                }
                if (dsLoginValidacao.equals("1")) {
                    etUtilizador.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                if (dsSenhaValidacao.equals("2")) {
                    etSenha.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etSenha.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                if (dsLoginValidacao.equals("2")) {
                    etUtilizador.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                if (!dsLoginTerminal.equals("")) {
                    etUtilizador.setVisibility(View.VISIBLE);
                    tvUtilizador.setVisibility(View.VISIBLE);
                }
                if (!dsSenhaTerminal.equals("")) {
                    // For the two app-payment codes, the password is entered in a card field
                    // (operator type 2) or a CPF field (type 1); any other operator type shows
                    // none of them.
                    if (cdFormaPagamentoExtra.equals("CREDAPP") || cdFormaPagamentoExtra.equals("MBWAY")) {
                        switch (cdTipoOperadoraCreditoPDAValidacao) {
                            case 2:
                                tvCartao.setVisibility(View.VISIBLE);
                                tlCartao.setVisibility(View.VISIBLE);
                                etCartao.setVisibility(View.VISIBLE);
                                break;
                            case 1:
                                tvCPF.setVisibility(View.VISIBLE);
                                tlCPF.setVisibility(View.VISIBLE);
                                etCPF.setVisibility(View.VISIBLE);
                        }
                    } else {
                        etSenha.setVisibility(View.VISIBLE);
                        tvSenha.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            } else {
                String ds_Login = etUtilizador.getText().toString();
                String ds_Senha = etSenha.getText().toString();
                stSenhaValidada = false;
                // For the same payment codes the compared value comes from the card or CPF field
                // instead.
                if (cdFormaPagamentoExtra.equals("CREDAPP") || cdFormaPagamentoExtra.equals("MBWAY")) {
                    switch (cdTipoOperadoraCreditoPDAValidacao) {
                        case 2:
                            ds_Senha = etCartao.getText().toString();
                            break;
                        case 1:
                            ds_Senha = etCPF.getText().toString();
                            break;
                    }
                }
                // A matching login sets the flag and a mismatched password clears it, so both must
                // match; a right login with a wrong password gives false.
                if (dsLoginTerminal.equals(ds_Login))
                    stSenhaValidada = true;
                if (!dsSenhaTerminal.equals(ds_Senha))
                    stSenhaValidada = false;
                // Mode 2 accepts an empty password as an unvalidated close; the orange notice is
                // shown and the dialog closes.
                if (stTerminalDesembarqueSenha == 2 && ds_Senha.equals("") && !stSenhaValidada) {
                    InfoValidouSemSenha();
                    dialog.dismiss();
                    stPassouComSenha = false;
                    return true;
                }
                if (!(stSenhaValidada)) {
                    AlertaSenhaReprovada();
                    notificaSenha("D", ds_Senha);
                    return false;
                } else {
                    dialog.dismiss();
                    // The success notice and the server notice appear only when ratings are
                    // configured; stPassouComSenha is set in both cases.
                    if (!dsTPAvaliacao.equals("")) {
                        InfoSenhaPassou();
                        notificaSenha("D", ds_Senha);
                    }
                    stPassouComSenha = true;
                }
            }
        }
        return true;
    }

    
/**
 * Closes only the selected authorization. In mode 1 without a passed password, the landing dialog
 * must succeed first; ratings follow when configured and a password was passed. It then sets
 * stFinal 1, status 5, the end time and the ratings on that row while it is still open, and
 * reloads the buttons. No server message is sent here.
 */
public void finalCorridaCompartilhada() {
        if (stTerminalDesembarqueSenha == 1 && !stPassouComSenha && !desembarqueSenhaCompartilhado())
            return;

        if (stPassouComSenha && !dsTPAvaliacao.equals("") && dsTPAvaliacaoVal.equals("")) {
            if (!desembarqueAvaliacao())
                return;
        } else if (stPassouComSenha && !dsTPAvaliacao.equals("")) {
            InfoSenhaPassou();
        }
        try {
            ContentValues valorChamadoNovo = new ContentValues();
            valorChamadoNovo.put("stFinal", 1);
            valorChamadoNovo.put("cdStatus", 5);
            valorChamadoNovo.put("dtFinal", service.GetDataHoraStr());
            valorChamadoNovo.put("dsAvaliacao", dsTPAvaliacaoVal);
            db.update("TbChamadoAutorizacao", valorChamadoNovo, "stFinal = 0 and cdCorridaAutorizacao = '" + cdCorridaAutorizacaoSel + "'", null);
            valorChamadoNovo.clear();
            Toast.makeText(context, context.getResources().getString(R.string.textAutFinalizadaComSucesso), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        } finally {
            loadBTN(cdChamado);
        }
    }


    
/**
 * Sends status 4 with the call, the selected authorization and the current position, and stores
 * that position as the start in TbChamado for this branch. It is skipped while the earlier start
 * message is still queued. In boarding mode 1 the password must pass first; the first call only
 * opens the dialog. The start button stays disabled after a successful send.
 */
public void inicioCorrida() {
        try {
            if (service.mensagemFilaNaFila(nrSeqMsgInicio, Integer.parseInt(cdFilialChamado))) {
                Log.d("inicioCorrida", "não executou");
                return;
            }
        } catch (RemoteException e) {
        }

        // The dialog path returns here and waits for the button, which posts doValidaEmbarque and
        // re-enters this method.
        if (stTerminalEmbarqueSenha == 1) {
            boolean senhaEhValida = embarqueSenha();
            if (!senhaEhValida)
                return;
        }

        String dsLatLng = "", sMsg = "";
        try {
            dsLatLng = service.GetLatLngAtual();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A missing or failed position gives empty start coordinates in both the message and the
        // table.
        String[] arrayLatLng = dsLatLng.split("\\,");
        nrLatInicio = (arrayLatLng.length > 0 ? arrayLatLng[0] : "");
        nrLngInicio = (arrayLatLng.length > 1 ? arrayLatLng[1] : "");

        sMsg = "<msg>" +
                "<ref>@ref@</ref>" +
                "<st>4</st>" +
                "<cp>@cp@</cp>" +
                "<dt>@dt@</dt>" +
                "<ce>1</ce>" +
                "<c>" + cdChamado + "</c>" +
                "<c>" + cdCorridaAutorizacaoSel + "</c>" +
                "<c>" + nrLatInicio + "</c>" +
                "<c>" + nrLngInicio + "</c>" +
                "</msg>";
        try {
            btnInicio.setClickable(false);
            nrSeqMsgInicio = service.sendMessageServerFilial(cdFilialChamado, sMsg);
            ContentValues valorChamadoNovo = new ContentValues();
            valorChamadoNovo.put("nrLatInicio", nrLatInicio);
            valorChamadoNovo.put("nrLngInicio", nrLngInicio);
            db.update("TbChamado", valorChamadoNovo, "cdChamado = ? AND cdFilial=?", new String[]{String.valueOf(cdChamado), String.valueOf(cdFilialChamado)});
            valorChamadoNovo.clear();

            Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_SHORT).show();
            // A successful start makes the 'at location' button clickable again.
            btnLocal.setClickable(true);
        } catch (RemoteException e) {
            btnInicio.setClickable(true);
        }
    }


    
/**
 * Asks for confirmation and then posts doRejeitaProg; 'no' does nothing.
 */
public void onRejeitaProg(View v) {
        AlertDialog.Builder confirma = new AlertDialog.Builder(context);
        confirma.setMessage(context.getResources().getString(R.string.textConfirmaRejDoServico));
        confirma.setPositiveButton(context.getResources().getString(R.string.btnSim), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                mHandler.post(doRejeitaProg);

            }
        });
        confirma.setNegativeButton(context.getResources().getString(R.string.btnNao), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });

        confirma.setTitle(context.getResources().getString(R.string.textAtencao));
        confirma.show();
    }


    
/**
 * Only request code 0 is handled, with a fixed toast. onBoletoImagem starts its capture and
 * gallery requests on the activity, with codes 504 and SELECT_FILE.
 */
@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // O usuário tirou uma foto
                Toast.makeText(context, "evento após tirar foto CORRIDADET", Toast.LENGTH_LONG).show();
                break;
        }
    }

    
/**
 * Creates a unique 'JPEG_<timestamp>_' temp file with the .jpg suffix in the app's external
 * Pictures folder, keeps its path and broadcasts it on Define_Path_Imagem. The timestamp uses the
 * yyyyMMdd_HHmmss pattern.
 */
private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        Intent i = new Intent("br.com.midemex.Define_Path_Imagem");
        i.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        return image;
    }


	/**
	 * Stores this call under prefBICdChamadoAtual and offers capture, gallery or cancel. On API 24
	 * and above, capture writes to a FileProvider Uri of a new temp file. Below 24 it inserts a
	 * MediaStore row named voucher_<random>.jpg and broadcasts its Uri, path and suffix. Both pick
	 * intents are started on the activity.
	 */
	public void onBoletoImagem(View v)
    {
        setPreference("prefBICdChamadoAtual",cdChamado);
        final CharSequence[] items = {context.getResources().getString(R.string.textTirarFoto),context.getResources().getString(R.string.textEscolherNaGaleria),context.getResources().getString(R.string.textCancelar)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.textAdicionarFoto));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int item) {
                // A new random suffix is drawn on every menu tap, including gallery and cancel.
                int randomico = new Random().nextInt(999999);
                dsFotoRD = String.format("%06d", randomico);

                if (item == 0) {
                    // Se tiver o SDCARD, então prosseguimos
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                        File f = null;
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri photoURI = null;

                        int currentapiVersion = Build.VERSION.SDK_INT;

                        if (currentapiVersion >= 24) {
                            try {
                                f = createImageFile();
                                photoURI = FileProvider.getUriForFile(requireContext().getApplicationContext(),
                                        "br.com.midemex.provider", f);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            } catch (Exception ex) {
                                Toast.makeText(context, context.getResources().getString(R.string.notificationImageFailed), Toast.LENGTH_LONG).show();
                                return;
                            }
                        } else {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, "voucher_" + dsFotoRD + ".jpg");
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            if (currentapiVersion >= 29) {
                                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                            }

                            photoURI = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            mCurrentPhotoPath = photoURI.getPath();

                            Intent intentPath = new Intent("br.com.midemex.Define_Path_Imagem");
                            intentPath.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
                            intentPath.putExtra("imageUri", photoURI.toString());
                            intentPath.putExtra("dsFotoRD", dsFotoRD);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intentPath);
                        }

                        // For API 24 and above this is the only place the output Uri is set.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI); // atualizamos a Uri pelo codigo gerado acima
                        // The capture intent is started only when some activity can handle it.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            requireActivity().startActivityForResult(intent, 504);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.textSemAcessoACamera), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.textSDCardNaoDisponivel), Toast.LENGTH_LONG).show();
                    }

                } else if (item == 1) {
                    // Intent para seleção da imagem no sistema
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");

                    context.startActivityForResult(Intent.createChooser(intent, context.getResources().getString(R.string.textSelecioneAImagem)), SELECT_FILE);

                } else if (item == 2) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
	}

    
/**
 * Asks for confirmation and then posts doConfirmaProg.
 */
public void onConfirmaProg(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.textTemCertezaConfirmServicoProg));

        builder.setPositiveButton(context.getResources().getString(R.string.btnSim), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mHandler.post(doConfirmaProg);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.btnNao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setTitle(context.getResources().getString(R.string.textAtencao));
        builder.show();
    }

    
/**
 * Refuses to start before dtChamadoLibera. The service clock and the release time are both parsed
 * as yyyy-MM-dd HH:mm:ss. If the release is later, the notice shows the time cut to HH:mm and the
 * date reversed to day/month/year. Otherwise, or when either text is empty, it asks for
 * confirmation and posts doIniciarProg.
 */
public void onIniciarProg(View v) {

        String valVerif = "";
        try {
            valVerif = service.GetDataHoraStr();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (!valVerif.equals("") && !dtChamadoLibera.equals("")) {

            // Both dates start as now, so a value that fails to parse is compared as the current
            // instant.
            Date dtDateAtual = new Date();
            Date dtDateLOC = new Date();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                dtDateAtual = dateFormat.parse(valVerif);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                dtDateLOC = dateFormat.parse(dtChamadoLibera);
            } catch (Exception e) {
                e.printStackTrace();
            }


            String[] strDataHora = dtChamadoLibera.split("\\ "); // data passa a ser data[0] e hora[1]

            // Início proibido antes da data/hora de liberação
            if (dtDateLOC.after(dtDateAtual)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // A release text without a space or a full date makes these index reads throw.
                String[] data = strDataHora[0].split("\\-"); // Invertemos a data
                String strData = data[2] + "/" + data[1] + "/" + data[0]; // Invertemos a data

                String hora = strDataHora[1].substring(0, 5); // eliminar os segundos dados.

                builder.setMessage(String.format(context.getResources().getString(R.string.textMsgInicioProgProibido), hora , strData));
                builder.setNeutralButton(context.getResources().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.setTitle(context.getResources().getString(R.string.textAtencao));
                builder.show();
                return;

            }

        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.textIniciaServicoProgramadoAlteraStatus));

        builder.setPositiveButton(context.getResources().getString(R.string.btnSim), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mHandler.post(doIniciarProg);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.btnNao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setTitle(context.getResources().getString(R.string.textAtencao));
        builder.show();
    }

    
/**
 * Dismisses any open history dialog, creates a new one and applies full-size window attributes
 * after show.
 */
public void historico() {
        if (historicoChamado != null && historicoChamado.isShowing()) {
            historicoChamado.dismiss();
        }

        historicoChamado = new HistoricoChamado(context, cdChamado);

        // Tela cheia
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(historicoChamado.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        historicoChamado.show();
        historicoChamado.getWindow().setAttributes(layoutParams);
    }

    
public void onRecusar(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.textConfirmaRecusaServico));

        builder.setPositiveButton(context.getResources().getString(R.string.btnSim), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mHandler.post(doRecusaCorrida);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.btnNao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        builder.setTitle(context.getResources().getString(R.string.textAtencao));
        builder.show();
    }

    
/**
 * Shows the reason dialog. The spinner lists '0 - select' followed by the entries of
 * prefMotivoCancelamento. Confirm asks once more and then calls CancelarCorrida with the whole
 * selected text and the typed note; CancelarCorrida rejects code 0.
 */
public void onCancelar(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.textCancelamentoServico));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        dialogView = inflater.inflate(R.layout.cancelarcorrida, null);

        builder.setView(dialogView);
        builder.setPositiveButton(context.getResources().getString(R.string.btnConfirmar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EditText dsMotivoCancelamento = (EditText) dialogView.findViewById(R.id.dsMotivoCancelamento);
                String MCdsMotivoCancelamento = dsMotivoCancelamento.getText().toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getResources().getString(R.string.textTemCertezaQDesejaCancelarServico));

                builder.setPositiveButton(context.getResources().getString(R.string.btnSim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CancelarCorrida(cdTipoChamadoMotivoCancelamento, MCdsMotivoCancelamento);
                    }
                });

                builder.setNegativeButton(context.getResources().getString(R.string.btnNao), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.setTitle("Atenção!");
                builder.show();
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.btnCancelar), null);
        builder.show();
        final AlertDialog mAlertDialog = builder.create();

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText dsMotivoCancelamento = (EditText) dialogView.findViewById(R.id.dsMotivoCancelamento);
                        String MCdsMotivoCancelamento = dsMotivoCancelamento.getText().toString();
                        CancelarCorrida(cdTipoChamadoMotivoCancelamento, MCdsMotivoCancelamento);
                    }
                });
            }
        });

        Spinner spinner = (Spinner) dialogView.findViewById(R.id.viewSpin);
        spinner.setPrompt(context.getResources().getString(R.string.textDefinaMotivoCancelamento));

        String strChaTempo = prefsHelperDB.getPreference(cdFilialChamado, "prefMotivoCancelamento", "");
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("0 - " + context.getResources().getString(R.string.textSelecioneMotivoCancelmento));

        // Entries are 'code|text' joined by '#', so '1|A#2|B' gives '1 - A' and '2 - B'. An entry
        // without '|' throws.
        if (!strChaTempo.equals("")) {
            String[] pre = strChaTempo.split("#");

            for (int i = 0; i < pre.length; i++) {
                String idxCodigo = pre[i].split("\\|")[0];
                String idxDsItem = pre[i].split("\\|")[1];
                arrayList.add(idxCodigo + " - " + idxDsItem);
            }
        }

        ArrayAdapter<String> data = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, arrayList);
        data.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(data);

        // Stores the whole display text; CancelarCorrida reads the code before '-'.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected (AdapterView<?> parent, View view, int position, long id){
                cdTipoChamadoMotivoCancelamento = parent.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> parent){
            }

        });

    }

    
/**
 * Items come from prefChaTempo, separated by commas. With none, the defaults are 0 (at location)
 * and 5 to 60 minutes. The value sent is the text before the first space, so each configured item
 * must start with its number; '15 min' sends '15'.
 */
public void onPrevisao(View v) {
        String strChaTempo = prefsHelperDB.getPreference(cdFilialChamado, "prefChaTempo", "");
        CharSequence[] items = new String[0];
        if (!strChaTempo.equals("")) {
            items = strChaTempo.split("\\,");
        }

        CharSequence[] itemsPadrao  = {
                        "0 " + context.getResources().getString(R.string.textEstouNoLocal) /* Estou no local */ , "5 " + context.getResources().getString(R.string.textMinutos) /* Min*/ , "10 " +
                        context.getResources().getString(R.string.textMinutos) /* Min */ , "15 " + context.getResources().getString(R.string.textMinutos) /* Min */ , "20 " + context.getResources().getString(R.string.textMinutos) /* Min */ , "30 " +
                        context.getResources().getString(R.string.textMinutos) /* Min */ , "40 " + context.getResources().getString(R.string.textMinutos) /* Min */ , "50 " + context.getResources().getString(R.string.textMinutos) /* Min */ , "60 " +
                        context.getResources().getString(R.string.textMinutos) /* Min */};

        if( items.length <= 0 ) {
            items = itemsPadrao;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.textDefinaPrevisao));
        final CharSequence[] finalItems = items;
        builder.setItems(items, (dialog, item) -> {
			enviaPrevisao(finalItems[item].toString().split(" ")[0]);
		});

        builder.create().show();
    }

    
/**
 * Same path as the start button: the queue check, then the optional boarding password, then the
 * send.
 */
public void onInicio(View v) {
        inicioCorrida();
    }

    
/**
 * Same split as AcaoBtnFinal: another open authorization of the call leads to
 * finalCorridaCompartilhada, otherwise fimCorrida opens the simple finish dialog. doDefFinalizacao
 * reaches this when the call has no expense rows.
 */
public void onFinal(View v) {
        boolean validaAutorizador = false;

        if (cdCorridaAutorizacaoSel != 0)
        {
            Cursor qAutorizador = db.query("TbChamadoAutorizacao", new String[]{"cdCorridaAutorizacao"},
                    "stFinal=0 and cdChamado=" + cdChamado +  " and cdCorridaAutorizacao<>" + cdCorridaAutorizacaoSel, // verificando se existe registros dentro da tabela TbChamadoAutorizacao
                    null, null, null, null);
            qAutorizador.moveToFirst();

            if (!qAutorizador.isAfterLast()) {

                validaAutorizador = true;
            }
            qAutorizador.close();
        }

        if (validaAutorizador == false) {
            fimCorrida();
        } else  { // Corrida Compartilhada
            finalCorridaCompartilhada();
        }
    }

    
/**
 * Same path as the 'at location' button.
 */
public void onLocal(View v) {
        localCorrida();
    }

    
/**
 * Several destinations open a chooser, and a single one with non-zero lat and lng navigates at
 * once. No destination, or one without coordinates, asks whether to open the map anyway.
 */
public void onDestino() {

        // temos mais de um endereço de destino
        if(chamadoEnderecos.size() > 1) {
            List<String> enderecos = new ArrayList<>();
            for (ChamadoEndereco endereco : chamadoEnderecos) {
                enderecos.add(endereco.getEndereco());
            }

            AlertDialog.Builder alertEscolhaDestino = new AlertDialog.Builder(context);
            alertEscolhaDestino.setTitle("Escolha um endereço");
            alertEscolhaDestino.setItems(enderecos.toArray(new String[0]), (dialog, item) -> {
                navegarGPS(chamadoEnderecos.get(item), "escolher");
            });
            alertEscolhaDestino.show();
            return;
        }

        // temos apenas um endereço de destino e ele já tem lat/lng
        if(chamadoEnderecos.size() == 1 && (chamadoEnderecos.get(0).getLat() != 0 && chamadoEnderecos.get(0).getLng() != 0)) {
            navegarGPS(chamadoEnderecos.get(0), "escolher");
            return;
        }

        abrirDialogPerguntaDestinoSemLatLng();
    }

    /**
     * Abre um dialog de confirmação caso o chamado não tenha endereço adicional e o principal não possua lat/lng
     * */
    
void abrirDialogPerguntaDestinoSemLatLng(){
        // 'Yes' navigates with a null target: the coordinate choices then open empty queries, and
        // the address choices show a not-available notice.
        if(dialogDestino != null && dialogDestino.isShowing()){
            dialogDestino.hide();
        }

        dialogDestino = new AlertDialog.Builder(context)
                .setTitle(R.string.textAtencao)
                .setMessage(R.string.textDestinoNaoInformadoAbrirMapa)
                .setPositiveButton(R.string.btnSim, ((dialog, which) -> navegarGPS(null, "escolher")))
                .setNegativeButton(R.string.btnNao, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        dialogDestino.show();
    }

    
/**
 * Builds a target from nrLatLngOrigem and the origin text before '/'. A coordinate pair without a
 * comma leaves the longitude empty, and an empty part becomes 0. It stops with a notice when the
 * coordinate text has at most 5 characters and the address at most 2.
 */
public void onOrigem(View view) {
        String Latitude = "";
        String Longitude = "";

        // Recupera a variável nrLatLngOrigem já trabalhada
        try {
            Latitude  = nrLatLngOrigem.split(",")[0];
            Longitude = nrLatLngOrigem.split(",")[1];
        } catch (Exception e) {}

        String endOrigem = dsOrigem;
        if (dsOrigem.split("\\/").length > 1){
            endOrigem = dsOrigem.split("\\/")[0];
        }

        if(nrLatLngOrigem.length() <= 5 && endOrigem.length() <= 2) {
            Toast.makeText(context, context.getResources().getString(R.string.textGPSCoordenadaNaoDisponivel), Toast.LENGTH_LONG).show();
            return;
        }

        ChamadoEndereco endereco = new ChamadoEndereco(endOrigem, Latitude.isEmpty() ? 0f : Float.parseFloat(Latitude), Longitude.isEmpty() ? 0f : Float.parseFloat(Longitude));

        navegarGPS(endereco, "escolher");
    }



    /**
     * Simple finish dialog, used when the call has no expense rows. It prefills the value (unless
     * '0,00', with dots turned into commas), the km and the voucher. For status '5' with
     * stGravaValida '1' it also fills the stored login and password, taking the value after '|'.
     * Both confirm buttons post RunnableCorridaFinaliza(false, false).
     */
    public void fimCorrida() {

        Cursor c = db.query("TbChamado", new String[]{"vlChamado,nrKM,dsBoleto,cdStatus,dsLoginTerminal,dsSenhaTerminal,stGravaValida"},
        "cdChamado=?", new String[]{cdChamado},null,null,null);
        c.moveToFirst();

        String valorCorridaBD = "";
        String nrKM = "";
        String boleto = "";
        String senhaPassageiroBD = "";
        String utilizadorPassageiroBD = "";
        String status = "";
        String stGravaValida = "";

        if (c.getCount() > 0) {
            valorCorridaBD = c.getString(0);
            nrKM = c.getString(1);
            boleto = c.getString(2);
            status = c.getString(3);

            utilizadorPassageiroBD = c.getString(4);
            senhaPassageiroBD = c.getString(5);

            // Only the value part after '|' is kept; the type is not used by this dialog.
            if (utilizadorPassageiroBD.split("\\|").length > 1)
                utilizadorPassageiroBD = utilizadorPassageiroBD.split("\\|")[1];
            if (senhaPassageiroBD.split("\\|").length > 1)
                senhaPassageiroBD = senhaPassageiroBD.split("\\|")[1];
            stGravaValida = c.getString(6);
        }

        c.close();

        dialog = new Dialog(context);
        dialog.setContentView(R.layout.taxi_corrida_fim);
        dialog.setTitle(context.getResources().getString(R.string.textTerminandoServico));
        dialog.show();

        etValorCorrida = (EditText) dialog.findViewById(R.id.etValorCorrida);


        etValorCorrida.setFocusable(true);
        etUtilizador = (EditText) dialog.findViewById(R.id.etUtilizador);
        etSenha = (EditText) dialog.findViewById(R.id.etSenha);
        etKMCorrida = (EditText) dialog.findViewById(R.id.etKMCorrida);
        etBoletoCorrida = (EditText) dialog.findViewById(R.id.etBoletoCorrida);

        tvSenha = (TextView) dialog.findViewById(R.id.tvSenha);
        tvUtilizador = (TextView) dialog.findViewById(R.id.tvUtilizador);

        tvKMCorrida = (TextView) dialog.findViewById(R.id.tvKMCorrida);
        tvValorCorrida = (TextView) dialog.findViewById(R.id.tvValorCorrida);
        tvBoletoCorrida = (TextView) dialog.findViewById(R.id.tvBoletoCorrida);

        btnCorridaValida = (Button) dialog.findViewById(R.id.btnCorridaValida);
        btnCorridaValida.setOnClickListener(v -> {

            mHandler.post(new RunnableCorridaFinaliza(false, false));

        });

        if (status.equals("5") && stGravaValida.equals("1")) {
            etUtilizador.setText(utilizadorPassageiroBD);
            etSenha.setText(senhaPassageiroBD);
        }

        if (stBoletoNumero == 1) {
            etBoletoCorrida.setVisibility(View.VISIBLE);
            tvBoletoCorrida.setVisibility(View.VISIBLE);
        }

        if (!valorCorridaBD.equals("0,00")) {
            etValorCorrida.setText(valorCorridaBD.replace(".", ","));
        }

        try {
            etKMCorrida.setText(nrKM);
        } catch (Exception e) {

        }

        try {
            etBoletoCorrida.setText(boleto);
        } catch (Exception e) {

        }
        // Formats the typed amount as currency (thousands "." and decimal ",")
        etValorCorrida.addTextChangedListener(new TextWatcher() {

            // Re-inserts separators based on the typed length. Typing a fourth digit into '1,23'
            // gives '1,234', which becomes '12,34'. Adding a digit to '123,45' gives '123,456',
            // which becomes '1.234,56'. The setText call re-enters this method, and the formatted
            // text already has its separator at the checked index, so nothing changes again. Text
            // over 10 characters is cut to 10.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int l = s.toString().length();

                String txtVal = s.toString().replace(".", "").replace(",", "");
                String strValor = "";
                if (l > 2) {

                    if (l == 3 && s.toString().indexOf(",") != 1)
                        strValor = txtVal.substring(0, 1) + "," + txtVal.substring(1, txtVal.length());
                    if (l == 5 && s.toString().indexOf(",") != 2)
                        strValor = txtVal.substring(0, 2) + "," + txtVal.substring(2, txtVal.length());
                    if (l == 6 && s.toString().indexOf(",") != 3)
                        strValor = txtVal.substring(0, 3) + "," + txtVal.substring(3, txtVal.length());
                    if (l == 7 && s.toString().indexOf(".") != 1)
                        strValor = txtVal.substring(0, 1) + "." + txtVal.substring(1, 4) + "," + txtVal.substring(4, txtVal.length());
                    if (l == 9 && s.toString().indexOf(".") != 2)
                        strValor = txtVal.substring(0, 2) + "." + txtVal.substring(2, 5) + "," + txtVal.substring(5, txtVal.length());
                    if (l == 10 && s.toString().indexOf(".") != 3)
                        strValor = txtVal.substring(0, 3) + "." + txtVal.substring(3, 6) + "," + txtVal.substring(6, txtVal.length());
                    if (l > 10)
                        strValor = s.toString().substring(0, 10);

                    if (!strValor.equals(""))
                        etValorCorrida.setText(strValor);
                    etValorCorrida.setSelection(etValorCorrida.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });


        btnCorridaComfirma = (Button) dialog.findViewById(R.id.btnCorridaComfirma);
        btnCorridaComfirma.setOnClickListener(view -> {

            mHandler.post(new RunnableCorridaFinaliza(false, false));
        });
    }

    
/**
 * Unregisters three receivers and unbinds. service keeps its value afterwards, since unbindService
 * does not call onServiceDisconnected.
 */
private void unbindFromService() {

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csr);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csrHoraParada);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csrTxVirtualVal);

        if (callConnectService != null)
            context.unbindService(callConnectService);

    }


    
@Override
    public void onDestroyView() {

        // close can run from both destroy callbacks and from doClose. A second unregister does
        // nothing, and a second unbind throws inside close's try.
        close();

        super.onDestroyView();
    }

    
@Override
    public void onDestroy() {

        // Also runs close for a fragment whose view was never created; getContext is still valid
        // at this point.
        close();

        super.onDestroy();
    }

    
/**
 * Clears the open-call preference, unregisters every receiver, unbinds and dismisses each known
 * dialog. Each dismissal has its own try, so one failure does not stop the others.
 */
private void close() {
        inicializadorFinalizacao = "";

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csrFinalizacaoSemSenhaLiberada);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csrFinalValidado);

        try {

            setPreference("cdChamadoAberto", "");
            unbindFromService();

        } catch (Exception e) {
        } finally {
            try {
                if (dialogOnFinalValidado != null) dialogOnFinalValidado.dismiss();
            } catch (Exception e) { }

            try {
                if (progressPagamento != null) progressPagamento.dismiss();
            } catch (Exception e) { }

            try{
                if (dialogFinal != null && dialogFinal.isShowing()) dialogFinal.dismiss();
            }catch(Exception e){

            }finally{

                try{
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                }catch(Exception e){

                }
            }

        }
    }

    
/**
 * Dismisses the fragment tagged dialogCorridaDet when present; the cast assumes it is a
 * DialogFragment.
 */
public void FechaCorridaDet() {
        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = this.getActivity().getSupportFragmentManager().findFragmentByTag("dialogCorridaDet");
        if (prev != null) {
            DialogFragment df = (DialogFragment) prev;
            df.dismiss();
            ft.remove(prev);
        }
        ft.addToBackStack(null);
    }

    
/**
 * Red 'wrong password' alert with only an OK button. Unlike the success alert, it is not
 * auto-dismissed.
 */
private void AlertaSenhaReprovada()
    {
        dialogRet = new AlertDialog.Builder(context);
        String txtMensagem = "<br><big><b><font size=15px color=red>" + context.getResources().getString(R.string.textSenhaErrada) + "</font></b></big><br>";
        dialogRet.setMessage(Utils.fromHTML(txtMensagem));
        dialogRet.setNeutralButton(context.getResources().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        dialogRet.setTitle(context.getResources().getString(R.string.textAtencao));

        dialogRet.show();

    }

    
/**
 * For addresses containing '{0}' it asks for the street number. An empty input removes ', {0}',
 * otherwise '{0}' is replaced, so 'X, {0}' with '10' becomes 'X, 10'. The prompt assigns the
 * shared dialog field.
 */
public void navegarInformaNumero(int tipoNavegacao, String endereco) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.taxi_navegar_numero);

        TextView tvNumero = (TextView) dialog.findViewById(R.id.tvNumero);
        tvNumero.setText(endereco.replace(", {0}", "")+ "\n\n" + context.getResources().getString(R.string.textGPSEndInformeAlturaNumero));


        Button btnNavegar = (Button) dialog.findViewById(R.id.btnNavegar);
        btnNavegar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText etNumero = (EditText) dialog.findViewById(R.id.etNumero);
                String end = endereco;
                String numero = etNumero.getText().toString();
                if (numero.equals(""))
                    end = end.replace(", {0}", "");
                else
                    end = end.replace("{0}", numero);

                navegarByEndereco(tipoNavegacao,end);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    
/**
 * Addresses shorter than 4 characters show a notice. Type 1 opens a google.navigation query with
 * spaces as '+', and type 2 a waze query with spaces as '%20'; other characters are not encoded.
 * Any other type does nothing.
 */
public void navegarByEndereco(int tipoNavegacao, String endereco) {
        if (endereco.length() < 4) {
            Toast.makeText(context, context.getResources().getString(R.string.textEnderecoNaoInformado), Toast.LENGTH_SHORT).show();
            return;
        };

        // Google Maps navigation
        if (tipoNavegacao == 1) {
            endereco = endereco.replace(" ", "+");
            Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + endereco));
            context.startActivity(navigation);
        }

        // Waze navigation
        if (tipoNavegacao == 2) {
            endereco = endereco.replace(" ", "%20");
            Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?q=" + endereco + "&navigate=yes"));
            context.startActivity(wazeIntent);
        }
    }

    
/**
 * Green confirmation alert, closed by doFechaAlertInfo 1 ms later. It replaces alertRet, so a
 * later alert becomes the one that runnable dismisses.
 */
private void InfoSenhaPassou() {
        dialogRet = new AlertDialog.Builder(context);
        String txtMensagem = "<br><big><b><font size=15px color=green>" + context.getResources().getString(R.string.textSenhaConfirmada) + "</font></b></big><br>";
        dialogRet.setMessage(Utils.fromHTML(txtMensagem));
        dialogRet.setNeutralButton(context.getResources().getString(R.string.btnOK), (arg0, arg1) -> {
        });
        dialogRet.setTitle(context.getResources().getString(R.string.textMideMexInfo));

        alertRet = dialogRet.create();
        alertRet.show();
        mHandler.postDelayed(doFechaAlertInfo, 1);
    }

    

    /**
     * Orange notice that the ride closed without a password, closed the same way as
     * InfoSenhaPassou.
     */
    private void InfoValidouSemSenha() {
        dialogRet = new AlertDialog.Builder(context);
        String txtMensagem = "<br><big><b><font size=15px color=orange>" + context.getResources().getString(R.string.textServicoFinalizadoSemSenha) + "</font></b></big><br>";
        dialogRet.setMessage(Utils.fromHTML(txtMensagem));
        dialogRet.setNeutralButton(context.getResources().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        dialogRet.setTitle(context.getResources().getString(R.string.textMideMexInfo));

        alertRet = dialogRet.create();
        alertRet.show();
        mHandler.postDelayed(doFechaAlertInfo, 1);


    }

    
/**
 * Converts the amount with Utils.stringToCurrency using '.' as the decimal separator and asks
 * WsTerminal to run the payment. The callback receives a response with status and msg.
 * Integer.parseInt of the first argument and Float.parseFloat of the converted amount throw on bad
 * text.
 */
private void executarPagamentoCorrida(String cdCorrida, int cdFormaRecebimento, String valorCorrida, WsTerminal.OnExecPagamentoCorridaFinish callback) {
        String novoValor = Utils.stringToCurrency(valorCorrida, "", ".");

        Log.d("exec_trans_corrida", cdFormaRecebimento + " - " + novoValor);

        WsTerminal wb = new WsTerminal();
        wb.execPagamentoCorrida(Integer.parseInt(cdCorrida), cdFormaRecebimento, Float.parseFloat(novoValor), callback);
    }

    
private void checaAprovacaoPagamentoCorrida(String cdCorrida, int cdFormaRecebimento, int currentRetry, WsTerminal.OnExecPagamentoCorridaFinish callback ) {
        WsTerminal wb = new WsTerminal();

    }

    
/**
 * Checks for the simple finish dialog. A re-finalization flag of 1 refuses outright. The amount
 * must contain a comma and at least two decimals, so '25' and '25,5' fail and '25,50' passes; an
 * empty field counts as '0,00'. When TbChamado has a login or password that does not match the
 * typed values, the first attempt shows and focuses those fields and returns false.
 */
private boolean validarFinalizacaoCorrida() {
        if (stTerminalReFinalizacao == 1) {
            MostraErro(context.getResources().getString(R.string.textReFinalizacaoServicoNaoPermitida));
            return false;
        }

        Cursor c = db.query("TbChamado", new String[]{"cdStatus,dsLoginTerminal,dsSenhaTerminal"},
                "cdChamado=?", new String[]{cdChamado},null,null,null);
        c.moveToFirst();

        String utilizadorPassageiroBD = "";
        String senhaPassageiroBD = "";

        String tipoLoginBD = "1";
        String tipoSenhaBD = "2";

        if (c.getCount() > 0) {
            utilizadorPassageiroBD = c.getString(1);
            senhaPassageiroBD = c.getString(2);

            // Stored values may carry a keyboard type before '|'; login defaults to text ('1') and
            // password to numeric ('2').
            if (utilizadorPassageiroBD.split("\\|").length > 1) {
                tipoLoginBD = utilizadorPassageiroBD.split("\\|")[0];
                utilizadorPassageiroBD = utilizadorPassageiroBD.split("\\|")[1];
            }
            if (senhaPassageiroBD.split("\\|").length > 1) {
                tipoSenhaBD = senhaPassageiroBD.split("\\|")[0];
                senhaPassageiroBD = senhaPassageiroBD.split("\\|")[1];
            }
        }

        c.close();

        String valor = null;
        if(etValorCorrida != null){
            valor = etValorCorrida.getText().toString();
        }
        else{
            valor = "0,00";
        }

        if (valor.length() == 0) valor = "0,00";

        String[] verifyDados = valor.split(",");
        if (verifyDados.length < 2) {
            Toast.makeText(context, context.getResources().getString(R.string.textInformeValorComCentavos), Toast.LENGTH_LONG).show();
            return false;
        }
        // msg: Informe valor com centavos
        if (verifyDados[1].length() < 2) {
            Toast.makeText(context, context.getResources().getString(R.string.textInformeValorComCentavos), Toast.LENGTH_LONG).show();
            return false;
        }

        String senhaPDA = etSenha.getText().toString();
        String utilizadorPDA = etUtilizador.getText().toString();

        if (!utilizadorPassageiroBD.equals("") || !senhaPassageiroBD.equals("")) { // Precisa Senha
            if (!utilizadorPassageiroBD.equals(utilizadorPDA) || !senhaPassageiroBD.equals(senhaPDA)) {
                // Campo Senha Ainda NAO exibidos.
                if (!etUtilizador.isShown() && !etSenha.isShown()) {
                    // Both fields still hidden marks the first failed attempt, so this branch
                    // reveals them instead of rejecting.
                    tvBoletoCorrida.setVisibility(View.GONE);
                    tvKMCorrida.setVisibility(View.GONE);
                    etBoletoCorrida.setVisibility(View.GONE);
                    etKMCorrida.setVisibility(View.GONE);
                    etValorCorrida.setFocusable(false);

                    int cdTipoFoco = 0;

                    if (!utilizadorPassageiroBD.equals("")) {
                        etUtilizador.setVisibility(View.VISIBLE);
                        tvUtilizador.setVisibility(View.VISIBLE);
                        cdTipoFoco = 1;
                    }

                    if (!senhaPassageiroBD.equals("")) {
                        etSenha.setVisibility(View.VISIBLE);
                        tvSenha.setVisibility(View.VISIBLE);
                        if (cdTipoFoco == 0)
                            cdTipoFoco = 2;
                    }

                    if (tipoLoginBD.equals("1")) etUtilizador.setInputType(InputType.TYPE_CLASS_TEXT);
                    if (tipoSenhaBD.equals("2")) {
                        etSenha.setInputType(InputType.TYPE_CLASS_NUMBER);
                        etSenha.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    if (tipoLoginBD.equals("2")) etUtilizador.setInputType(InputType.TYPE_CLASS_NUMBER);

                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (cdTipoFoco == 1) {
                        etUtilizador.setFocusableInTouchMode(true);
                        etUtilizador.requestFocus();
                        imm.showSoftInput(etUtilizador, InputMethodManager.SHOW_IMPLICIT);
                    } else if (cdTipoFoco == 2) {
                        etSenha.setFocusableInTouchMode(true);
                        etSenha.requestFocus();
                        imm.showSoftInput(etSenha, InputMethodManager.SHOW_IMPLICIT);
                    }

                    return false;
                } else {
                    // Later attempts compare again and report type 'D' to the server either way.
                    if (!utilizadorPassageiroBD.equals(utilizadorPDA) || !senhaPassageiroBD.equals(senhaPDA)) {
                        AlertaSenhaReprovada();
                        notificaSenha("D", senhaPDA);
                        return false;
                    } else {
                        InfoSenhaPassou();
                        notificaSenha("D", senhaPDA);
                    }
                }

            } else {
                // Typed values already matching on the first press still produce the notice and
                // the server report.
                InfoSenhaPassou();
                notificaSenha("D", senhaPDA);
            }
        }

        return true;
    }

    
/**
 * Reports a password attempt as status 115 with the tag 'senhaPDA' and
 * 'type|call|password|authorization', for example 'D|77|1234|0'. The typed password is sent as it
 * is, without escaping.
 */
public void notificaSenha(String tipo, String senha){
        String msgServer = tipo + "|"+cdChamado+"|"+senha+"|"+cdCorridaAutorizacaoSel;

        String msgSend =
                "<msg>" +
                        "<ref>@ref@</ref>" +
                        "<st>115</st>"+
                        "<cp>@cp@</cp>" +
                        "<dt>@dt@</dt>" +
                        "<ce>1</ce>" +
                        "<c>senhaPDA</c>" +
                        "<c>"+msgServer+"</c>" +
                        "</msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, msgSend);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }



	
    /**
     * Puts a comma before the last digit while the user types; '123' becomes '12,3' and typing '1'
     * next gives '123,1'. fnFormataKM returns '' once the text already ends in ',d', which stops
     * the re-entry caused by its own setText.
     */
    public static class MyTextWatcherKM implements TextWatcher {

        private EditText mEditText;
        private CorridaDetFragment fragment;

        public MyTextWatcherKM(EditText editText, CorridaDetFragment f) {
            mEditText = editText;
            fragment=f;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	if(s.toString().length() > 1){
       			String KMformatada = fragment.fnFormataKM(s.toString());
       			if(!KMformatada.isEmpty()){
	        		// The guard is lowered only so the other watchers ignore this edit; this
	        		// watcher does not check it.
	        		fragment.usuarioDigitouNoCampo = false;
	        		mEditText.setText(KMformatada);
					mEditText.setSelection(mEditText.getText().length());
	      			fragment.usuarioDigitouNoCampo = true;
       			}
        	}
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    
    
    
    /**
     * Creates the ServiceConnection once, binds with BIND_AUTO_CREATE and registers five local
     * receivers. onServiceConnected stores service and applies the status-dependent UI from the
     * field cdStatus. It loads the voucher image and the authorization buttons (not for '35'),
     * opens finishing for an initial '237', and starts the blink when the service reports stopped
     * time.
     */
    private void bindToService() {
    	//bind
        if (callConnectService == null)
        	callConnectService = new ServiceConnection() {
        		@Override
        		public void onServiceConnected(ComponentName className,
        				IBinder iService) {
        			// Every later service call relies on this assignment; until it runs, the
        			// buttons that call service would fail.
        			service = ConnectionServiceCall.Stub.asInterface(iService);
        			loadButton(cdStatus);
        			if(stBoletoImagem==1)
        				loadBoletoImagem();
        			// loadBTN also simulates a selection click, which may call loadButton again
        			// with an authorization's status.
        			if(!cdStatus.equals("35"))
        				loadBTN(cdChamado);
        			if(cdStatusIni.equals("237")) //Abre Finalizacao
        				AcaoBtnFinal();
        			//Hora Parada
        			try {
        				if(service.EhHoraParada())
        					mHandler.post(doStartHoraParada);
        			} catch (RemoteException e) {
        				e.printStackTrace();
        			}
        		}
        		@Override
        		public void onServiceDisconnected(ComponentName className) {
        			service = null;
        		}
        	};
        context.bindService(aimConServ, callConnectService, Context.BIND_AUTO_CREATE);
        
        //Imagem Boleto
        csr = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {   
				loadBoletoImagem();
            }
        };
        filter = new IntentFilter();
        filter.setPriority(10);
        filter.addAction("br.com.midemex.BOLETO_IMAGEM");
        LocalBroadcastManager.getInstance(context).registerReceiver(csr, filter);
        
    	//Hora Parada
        csrHoraParada = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
        		// Extra 'tp' equal to '1' starts the blink and any other value stops it; a missing
        		// extra throws on equals.
        		if(intent.getStringExtra("tp").equals("1"))
        			mHandler.post(doStartHoraParada);
        		else
        			mHandler.post(doCancelHoraParada);
            }
        };
        filter = new IntentFilter();
        filter.setPriority(10);
        filter.addAction("br.com.midemex.STATUS_HORA_PARADA");
        LocalBroadcastManager.getInstance(context).registerReceiver(csrHoraParada, filter);
        
    	//Taximetro Virtual Valores
        csrTxVirtualVal = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
        		// The taximeter texts change only when the broadcast's cdChamado matches this
        		// screen. The tariff row, however, follows every broadcast: it is hidden when the
        		// flag extra is null, empty or '0'.
        		String vEmitirCorridaNrValor=intent.getStringExtra("vlCorridaFinal"),vlKM=intent.getStringExtra("vlKM");
	        	String dsTempoHoraParada=intent.getStringExtra("dsTempoHoraParada");
	        	String cdChamadoRegistro=intent.getStringExtra("cdChamado");
	        	String cdTipoTaximetroBandeira=intent.getStringExtra("cdTipoTaximetroBandeira");
	        	if(cdChamado.equals(cdChamadoRegistro)){
	        		tvvlTaximetro.setText(vEmitirCorridaNrValor);
	        		tvKMRodado.setText(vlKM);
	        		tvTempoParado.setText(dsTempoHoraParada);
	        		tvCdTipoTaximetroBandeira.setText(cdTipoTaximetroBandeira);
	        	}
	        	if(cdTipoTaximetroBandeira==null)
	        		ltTarifa.setVisibility(View.GONE);
	        	else
	        		if(cdTipoTaximetroBandeira.equals("")||cdTipoTaximetroBandeira.equals("0"))
		        		ltTarifa.setVisibility(View.GONE);
		        	else
		        		ltTarifa.setVisibility(View.VISIBLE);
            }
        };
        filter = new IntentFilter();
        filter.setPriority(10);
        filter.addAction("br.com.midemex.TAXIMETRO_VIRTUAL_VALORES");
        LocalBroadcastManager.getInstance(context).registerReceiver(csrTxVirtualVal, filter);
        
        //Finalizacao sem senha liberada
        csrFinalizacaoSemSenhaLiberada= new BroadcastReceiver() {
            // Delegates to onReceiveFinalizacaoSemSenhaLiberada with the broadcast's XML.
            @Override
            public void onReceive(Context context, Intent intent) {
				onReceiveFinalizacaoSemSenhaLiberada(context, intent);
            }
        };
        filter = new IntentFilter();
        filter.setPriority(10);
        filter.addAction("br.com.midemex.FINAL_SEM_SENHA_OK");
        LocalBroadcastManager.getInstance(context).registerReceiver(csrFinalizacaoSemSenhaLiberada, filter);
		
        //Final Validado
        csrFinalValidado= new BroadcastReceiver() {
            // Delegates to onFinalValidado, which resumes or stops the pending finish.
            @Override
            public void onReceive(Context context, Intent intent) {
				onFinalValidado(intent);
            }
        };
        filter = new IntentFilter();
        filter.setPriority(10);
        filter.addAction("br.com.midemex.RESULTADO_FINAL_CHAMADO_VALIDACAO");
        LocalBroadcastManager.getInstance(context).registerReceiver(csrFinalValidado, filter);
	}


	
	
    
    
	/**
	 * tp 1 starts and tp 2 stops, each calling the service and storing tp as stHoraParadaStatus.
	 * The values -1 and -2 only restore the buttons and the blink, for loadButton, without service
	 * calls or writes. Stopping sends atualizaTempoParado(cdChamado, 0.0).
	 */
	private void AcaoBtnIniciaPausaHP(int tp){
		if(tp==1||tp==-1){//Inicia ou estava pausado
			mHandler.post(doStartHoraParada);
			btnHPIniciarPausa.setVisibility(View.GONE);
			btnHPPararPausa.setVisibility(View.VISIBLE);
			if(tp==1) //Somente inicia HP
				try {
					service.iniciaTempoParado(cdChamado);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
		else if(tp==2||tp==-2){//Cancela ou pausar
			mHandler.post(doCancelHoraParada);
			btnHPIniciarPausa.setVisibility(View.VISIBLE);
			btnHPPararPausa.setVisibility(View.GONE);
			if(tp==2) //Somente cancela HP
				try {
					service.atualizaTempoParado(cdChamado, 0.0);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
		}
		if(tp==1||tp==2){//Nao pausado
			ContentValues values = new ContentValues();
			values.put("stHoraParadaStatus", tp);
			db.update("TbChamado", values, "cdChamado = ?", new String[] { cdChamado });
		}
	}
	
	
/**
 * Mode 3 start: tells the service, starts the blink and swaps the buttons. A RemoteException is
 * only logged, so the UI switches anyway.
 */
private void AcaoBtnIniciarHPAuto(){
		try {
			service.iniciarHPAuto(cdChamado);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mHandler.post(doStartHoraParada);
		btnHPIniciarPausa.setVisibility(View.GONE);
		btnHPPararPausa.setVisibility(View.VISIBLE);
	}
	
	
/**
 * Mode 3 pause, the mirror of the start: the service call first, then the UI.
 */
private void AcaoBtnPararHPAuto(){
		try {
			service.pausarHPAuto(cdChamado);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		mHandler.post(doCancelHoraParada);
		btnHPPararPausa.setVisibility(View.GONE);
		btnHPIniciarPausa.setVisibility(View.VISIBLE);
	}
	
    
/**
 * True when any id in cdsChamadoCompartilhado other than this call exists in TbChamado with a
 * status other than 217. Ids are trimmed and bound as arguments, so '10, 11' gives 'cdChamado in
 * (?,?) ... cdChamado<>?' with 10, 11 and this call's id.
 */
private boolean TemCorridaCompartilhadaEmAberto(){
    	boolean stCorridaCompartilhadaEmAberto = false;
    	
    	if(!cdsChamadoCompartilhado.equals("")){
    		ArrayList<String> argsCompartilhado = new ArrayList<String>();
    		StringBuilder placeholders = new StringBuilder();
    		for (String idCompartilhado : cdsChamadoCompartilhado.split(",")) {
    			String id = idCompartilhado.trim();
    			if (id.isEmpty())
    				continue;
    			if (placeholders.length() > 0)
    				placeholders.append(",");
    			placeholders.append("?");
    			argsCompartilhado.add(id);
    		}
    		argsCompartilhado.add(cdChamado);
    		Cursor cTemCorridaAberta = db.query("TbChamado", new String[] { "cdChamado" }, "cdChamado in ("+placeholders+") and cdStatus <> 217 and cdChamado<>?",
				argsCompartilhado.toArray(new String[0]), null, null, null);
			cTemCorridaAberta.moveToFirst();
			if(cTemCorridaAberta.getCount()>0)
				stCorridaCompartilhadaEmAberto = true;      
			cTemCorridaAberta.close();
    	}
    	
    	return stCorridaCompartilhadaEmAberto;
    }
	
	
/**
 * Builds the expense form in dialogFinal from the non-hidden TbChamadoDespesa rows in nrOrdem
 * order. Each field's id is its cdTipoPDAFinal, which doCalculaTotal, RegistraFinal and
 * finalCorrida use to find it. With an open shared ride in rateio mode 1, only row 7 is listed,
 * and the title, icon and button switch to the landing wording.
 */
private void abreCorridaFinalizacao(){
		if(precisaPreencherCampoAutorizacao(cdChamado)){
			Utils.abrirConfirmDialogSimples(getActivity(), getString(R.string.textAtencao), getString(R.string.antes_prosseguir_preencha_os_campos_obrigatorios_dos_autorizados));
			scrllvwNo1.smoothScrollTo(0, ltAutorizado.getTop());
			return;
		}
	
    	// Clears earlier ratings so this finish asks again when ratings are configured.
    	dsTPAvaliacaoVal="";
		boolean stCorridaCompartilhadaEmAberto = TemCorridaCompartilhadaEmAberto();
	
    	//Altera Conteudo conforme o tipo de finalizacao
    	Drawable ic=context.getResources().getDrawable(R.drawable.ic_chegada);
    	String dsTextoBotao = context.getResources().getString(R.string.btnTerminarServico);
    	String titulo=context.getResources().getString(R.string.textTerminandoServico);
    	if(stCorridaCompartilhadaEmAberto){
    		dsTextoBotao = context.getResources().getString(R.string.btnConfirmarDesmbarque);
	    	ic=context.getResources().getDrawable(R.drawable.flag_end);
	    	titulo=context.getResources().getString(R.string.textConfirmandoDesembarque);
    	}
    	
    	// Any previous form is dismissed before containerFinal is replaced by the new layout.
    	try {
			if(dialogFinal!=null && dialogFinal.isShowing())
				dialogFinal.dismiss();
		} catch (Exception e) {}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titulo);
		builder.setCancelable(true);
    
		View layout = View.inflate(context,R.layout.taxi_pergunta_dialog, null);
		containerFinal = (LinearLayout) layout.findViewById(R.id.llQuestionario);
		
		 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 params.setMargins(0, 0, 0, 0);
		 
		 TableLayout.LayoutParams TBparams  = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);		    
		 TableLayout tableLayout = new TableLayout(context);
		 tableLayout.setLayoutParams(TBparams);
		 
		 Cursor cChamadoDespesa = db.query("TbChamadoDespesa", new String[] { "cdTipoPDAFinal", "dsTipoPDAFinal", "tpCampo", "nrOrdem", "dsConteudo", "stEditavel","dsValorFixo","vlMax","vlMin" },
"cdChamado=? and stOculto = 0 "+(stCorridaCompartilhadaEmAberto && cdTipoCorridaRateioModo==1? " and cdTipoPDAFinal in (7)":""), new String[] { cdChamado }, null, null, "nrOrdem asc");
		    
		 cChamadoDespesa.moveToFirst();
		
		 //Recupera Campo em foco de preferencias e prepara informacoes e variaveis 
		 int cdTipoPDAFinalCF = Utils.IntegerTryParse(prefsHelperDB.getPreference(cdFilialChamado, "prefFinalCampofoco", "0"));
		 boolean stCampoFoco=false;
		 arrayIDValores.clear();
		 
		 while (cChamadoDespesa.isAfterLast() == false) {
	        int  cdTipoPDAFinal = cChamadoDespesa.getInt(0),stEditavel=cChamadoDespesa.getInt(5),nrOrdem=cChamadoDespesa.getInt(3);
	        String  dsTipoPDAFinal=cChamadoDespesa.getString(1),tpCampo=cChamadoDespesa.getString(2),
	        		dsConteudo=cChamadoDespesa.getString(4),dsValorFixo=cChamadoDespesa.getString(6),
	        		vlMax=cChamadoDespesa.getString(7),vlMin=cChamadoDespesa.getString(8);
	        
		    if(!stCampoFoco && cdTipoPDAFinalCF>0 && cdTipoPDAFinal==cdTipoPDAFinalCF && stEditavel==1)
		    	stCampoFoco=true;
		    
		    // Limits for the discount fields come from row 8; commas are read as decimal points,
		    // and text that cannot be parsed keeps the earlier value.
		    if(cdTipoPDAFinal==8){//Desconto
		    	try {vlMaxDesconto=Float.parseFloat(vlMax.replace(",","."));} catch (Exception e) {}
		    	try {vlMinDesconto=Float.parseFloat(vlMin.replace(",","."));} catch (Exception e) {}
		    }
		    if(cdTipoPDAFinal==15){//Taxa de Corrida
		    	try {vlMaxTaxa=Float.parseFloat(vlMax.replace(",","."));} catch (Exception e) {}
		    }
		
		    // Stored content wins over the fixed default value.
		    if(dsConteudo!=null)dsValorFixo=dsConteudo;
		    
		    TableRow.LayoutParams lp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		    lp1.setMargins(2, 2, 2, 2);
		    lp1.weight=10;
		    
		    TableRow trFinal=new TableRow(context);
		    // A 'C' row adds a total line (label 98, total 99, notice 100, shown only for shared
		    // rides) before its own field spanning two columns.
		    if(tpCampo.equals("C")) {
		    	trFinal.setLayoutParams(TBparams);
			    TextView txtFinal=new TextView(context);
			    txtFinal.setText(Utils.fromHTML(context.getResources().getString(R.string.textTotal) + " :&nbsp;&nbsp;"));
			    txtFinal.setGravity(Gravity.RIGHT);
			    txtFinal.setTextSize(20);
			    txtFinal.setId(98);
			    txtFinal.setTextColor(Color.parseColor("#ffffff00"));
			    txtFinal.setLayoutParams(lp1);
	
					trFinal.addView(txtFinal);
			
					TextView txtTotal=new TextView(context);
					txtTotal.setText(Utils.fromHTML("<b>" + dsSimboloMonetario+ "0,00</b>"));
					txtTotal.setId(99);
					txtTotal.setGravity(Gravity.LEFT);
					txtTotal.setTextSize(25);
			    txtTotal.setTextColor(Color.parseColor("#ffffff00"));
			    txtTotal.setLayoutParams(lp1);
	
					trFinal.addView(txtTotal);
					
					TextView txtAviso=new TextView(context);
					txtAviso.setText(Utils.fromHTML("<b>" + context.getResources().getString(R.string.textValorFinalSeraInseridoNoUltimoDesembarque) + "<br></b>"));
					txtAviso.setId(100);
					txtAviso.setGravity(Gravity.CENTER_VERTICAL);
					txtAviso.setTextSize(25);
			    txtAviso.setTextColor(Color.parseColor("#ffffff00"));
			    txtAviso.setLayoutParams(lp1);

					trFinal.addView(txtAviso);
					
					if(!stCorridaCompartilhadaEmAberto)
						txtAviso.setVisibility(View.GONE);
					
					tableLayout.addView(trFinal);
					
					 lp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
				    lp1.setMargins(2, 2, 2, 2);
				    lp1.weight=10;
				    
				    trFinal=new TableRow(context);
			    	lp1.span=2;
			    	EditText editTextFinal=new EditText(context);
			    	editTextFinal.setId(cdTipoPDAFinal);
					editTextFinal.setTextSize(nrWidth);
	        	 	editTextFinal.setLayoutParams(lp1);
	        	 	editTextFinal.setHint(dsTipoPDAFinal);
	            editTextFinal.setText(dsValorFixo);
		    	
					trFinal.addView(editTextFinal);
		    }else{
		            trFinal.setLayoutParams(TBparams);
			        TextView txtFinal=new TextView(context);
			        txtFinal.setText(Utils.fromHTML(dsTipoPDAFinal + ":&nbsp;&nbsp;"));
			        txtFinal.setGravity(Gravity.RIGHT);
			        txtFinal.setTextSize(20);
			    txtFinal.setTextColor(Color.parseColor("#ffffff00"));
			    txtFinal.setLayoutParams(lp1);
	
					trFinal.addView(txtFinal);
				
					EditText editTextFinal=new EditText(context);	
					editTextFinal.setId(cdTipoPDAFinal);
					editTextFinal.setTextSize(nrWidth);
	        	 editTextFinal.setText(dsValorFixo);
	        	 
					 if(tpCampo.equals("N")){
						 editTextFinal.setInputType(InputType.TYPE_CLASS_NUMBER);
						 // Field 8 is clamped to 0..100 while typing.
						 if(cdTipoPDAFinal==8){
							 editTextFinal.addTextChangedListener(new MyTextWatcherNumber(editTextFinal, this, 0, 100));
						 }
					 }
					 if(tpCampo.equals("M")){		        	 
						 // Editable money fields recalculate on each change. Field 9 gets
						 // DescontoWatcher, which keeps it and field 8 exclusive.
						 if(stEditavel==1){
							 editTextFinal.setInputType(InputType.TYPE_CLASS_NUMBER);
							 //Faz calculos quando mudar os valores
			        	if(cdTipoPDAFinal==9)
			        		editTextFinal.addTextChangedListener(new DescontoWatcher(editTextFinal, this));
			        	else
			        		editTextFinal.addTextChangedListener(new MyTextWatcherMoney(editTextFinal, this));
			      }
			      // Every 'M' row except 8 and 15 joins the total, editable or not.
			      if(cdTipoPDAFinal!=8&&cdTipoPDAFinal!=15)
			      	arrayIDValores.add(cdTipoPDAFinal);
	        }
					// 'K' fields get the decimal-comma km formatter.
					if(tpCampo.equals("K")){
						editTextFinal.setInputType(InputType.TYPE_CLASS_NUMBER);
						editTextFinal.addTextChangedListener(new MyTextWatcherKM(editTextFinal,this));
					}
	        	 editTextFinal.setLayoutParams(lp1);
	        	 // Read-only rows still show their value and still count in the total.
	        	 if(stEditavel==0){
			    	editTextFinal.setFocusable(false);
			    	editTextFinal.setFocusableInTouchMode(false);
			    	editTextFinal.setClickable(false);
			   }
	        	 trFinal.addView(editTextFinal);
		    }
	        tableLayout.addView(trFinal);
	        
	        cChamadoDespesa.moveToNext();
	    } 
		 cChamadoDespesa.close();
	    
		 containerFinal.addView(tableLayout);
		 ContextThemeWrapper myctw = new ContextThemeWrapper(context, R.style.btnCorrida );
		 
		 // The finish button calls RegistraFinal, which validates and stores the form before
		 // finalCorrida.
		 final Button btnFinal = new Button(myctw,null, R.style.btnCorrida);
	
		 nrWidth=21;
			String dsFontSize = prefs.getString("prefFontSizeKey","");
			if(dsFontSize.equals("0"))
				nrWidth=18;
			if(dsFontSize.equals("2"))
				nrWidth=26;
			if(dsFontSize.equals("3"))
				nrWidth=29;
	
		btnFinal.setCompoundDrawablesWithIntrinsicBounds(ic, null, null, null);
		btnFinal.setText(Utils.fromHTML("<STRONG><b>" + dsTextoBotao + "</b></STRONG>"));
	    
		btnFinal.setLayoutParams (params);
		btnFinal.setTextSize(nrWidth+3);
		btnFinal.setOnClickListener(v -> RegistraFinal());
		containerFinal.addView(btnFinal);
		
		builder.setView(layout);
		dialogFinal=builder.create();
		dialogFinal.show();
	    // Full-size window attributes are applied after show.
	    WindowManager.LayoutParams newlp = new WindowManager.LayoutParams ();
	    newlp.copyFrom(dialogFinal.getWindow().getAttributes());
	    newlp.width = WindowManager.LayoutParams.FILL_PARENT;
	    newlp.height = WindowManager.LayoutParams.FILL_PARENT;
	    dialogFinal.show();
	    dialogFinal.getWindow().setAttributes(newlp);
	    
		 // The keyboard opens 200 ms later on the field, looked up again by id inside the
		 // runnable.
		 if(stCampoFoco){
			EditText editText=(EditText) containerFinal.findViewById(cdTipoPDAFinalCF);
			if(editText!=null){
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
				// Opens the keyboard on the focused field after the dialog is laid out
				editText.postDelayed(new Runnable() {
				int cdTipoPDAFinalCF;
				  @Override
				  public void run() {
					EditText editText=(EditText) containerFinal.findViewById(cdTipoPDAFinalCF);
					InputMethodManager imm = (InputMethodManager)
							context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
				  }
				  public Runnable init(int cdTipoPDAFinalCF) {
					this.cdTipoPDAFinalCF=cdTipoPDAFinalCF;
					return this;
				  }
				}.init(cdTipoPDAFinalCF), 200);
			}
		}
		
		// Fills the total once for the prefilled values.
		mHandler.post(doCalculaTotal);
	}

	


    /**
     * Works in two passes over the same rows. The first checks that each non-empty 'M' field has a
     * comma and two decimals, turning '5' or '12' into '5,00' or '12,00', so '5,5' and '123' fail,
     * and shows every problem at once. The second writes each field to dsConteudo. It then stores
     * vlTotal, the km field (1) and the voucher field (2) in TbChamado and calls finalCorrida.
     */
    public void RegistraFinal() {

        String dsBoletoStr;
        String nrKMStr;

        TextView lbVlTotal = containerFinal.findViewById(99);
        String lbVlTotalhStr = lbVlTotal.getText().toString().replace(dsSimboloMonetario, "");

        boolean temCompartilhada = TemCorridaCompartilhadaEmAberto();

        Cursor cursor = db.query("TbChamadoDespesa",
                new String[]{"cdTipoPDAFinal", "dsTipoPDAFinal", "tpCampo",
                        "nrOrdem", "dsConteudo"}, "cdChamado=? and stOculto = 0" +
                        (temCompartilhada && (cdTipoCorridaRateioModo == 1) ? " and cdTipoPDAFinal in (7)" : ""), new String[]{cdChamado}, null,
                null, null);
        boolean first = cursor.moveToFirst();
        String msgRetorno = "";
        nrKMStr = "";
        dsBoletoStr = "";
        while (!cursor.isAfterLast()) {

            int cdTipoPDAFinal = cursor.getInt(0);
            String dsTipoPDAFinal = cursor.getString(1);
            String tpCampo = cursor.getString(2);

            // Every listed row must have its field in containerFinal; the query matches the one
            // that built the form.
            EditText edtTxtControle = containerFinal
                    .findViewById(cdTipoPDAFinal);

            String texto = String.valueOf(edtTxtControle.getText());

            if (cdTipoPDAFinal == 1) {
                nrKMStr = texto;
            }
            if (cdTipoPDAFinal == 2) {
                dsBoletoStr = texto;
            }

            if (tpCampo.equals("M") && (!texto.equals(""))) {

                // One- or two-digit whole values get ',00', so '7' becomes '7,00'.
                if (texto.length() <= 2 && texto.indexOf(",") == -1 && texto.indexOf(".") == -1)
                    texto += ",00";

                String[] arr = texto.split(",");
                if (arr.length < 2) {
                    msgRetorno += (msgRetorno.equals("") ? "" : "\n") + ">> " +
                            String.format(context.getResources().getString(R.string.textInformeValorComCentavosParaDespesa), dsTipoPDAFinal);
                } else {
                    if (arr[1].length() < 2) {
                        msgRetorno += (msgRetorno.equals("") ? "" : "\n") + ">> " +
                                String.format(context.getResources().getString(R.string.textInformeValorComCentavosParaDespesa), dsTipoPDAFinal);
                    }
                }
            }

            cursor.moveToNext();
        }

        // Nothing is written when any field fails; all messages appear in one dialog.
        if (!msgRetorno.equals("")) {
            MostraErro(msgRetorno);
            cursor.close();
            return;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            int cdTipoPDAFinal = cursor.getInt(0);
            String dsTipoPDAFinal = cursor.getString(1);
            String tpCampo = cursor.getString(2);

            EditText edtTxtControle = containerFinal
                    .findViewById(cdTipoPDAFinal);

            String texto = String.valueOf(edtTxtControle.getText());

            // The raw typed text is stored, including any '.' thousands separators.
            ContentValues args = new ContentValues();
            args.put("dsConteudo", texto);
            db.update("TbChamadoDespesa", args,
                    "cdChamado = ? and cdTipoPDAFinal = ?",
                    new String[]{cdChamado, String.valueOf(cdTipoPDAFinal)});

            cursor.moveToNext();
        }


        // vlTotal is formatted in the default locale before Utils.stringToCurrency converts it
        // with '.' as the decimal separator.
        String lbVlTotalStr = String.format("%.2f", vlTotal);

        String valorTotalStr = Utils.stringToCurrency(lbVlTotalStr, "", ".");

        // ATUALIZA O VALOR FINAL
        ContentValues args = new ContentValues();
        args.put("vlChamado", valorTotalStr);
        args.put("nrKM", nrKMStr);
        args.put("dsBoleto", dsBoletoStr);
        db.update("TbChamado", args, "cdChamado = ?", new String[]{cdChamado});
        args.clear();

        cursor.close();

        finalCorrida(false, false);

    }

    

    /**
     * Central closing step, re-entered after each dialog or server answer. The status sent is 217
     * when another shared call is still open, 218 when the call has shared ids but none are open,
     * else 5. Unless payment is done, it checks the re-finalization flag and the landing password
     * and ratings; each step that opens a dialog returns and later comes back here. It then builds
     * paramFinal, adds stopped times in modes 6 and 7, handles app payment and sends the XML.
     */
    public void finalCorrida(boolean validado, boolean pagamentoEfetuado) {

        // Marks this path so that onFinalValidado resumes here after server validation.
        inicializadorFinalizacao = "finalCorrida";

        boolean temCompartilhada = TemCorridaCompartilhadaEmAberto();

        String cdTipoFinalizacao = "5";

        if (temCompartilhada) {
            cdTipoFinalizacao = "217";
        } else if (!cdsChamadoCompartilhado.equals("")) {
            cdTipoFinalizacao = "218";
        }

        if (!pagamentoEfetuado) {

            if (stTerminalReFinalizacao == 1) {
                MostraErro(context.getResources().getString(R.string.textReFinalizacaoServicoNaoPermitida));
                return;
            }

            // recupera os dados resumidos(campos fixos de valor) para a finalização.
            Cursor cursor = db.query("TbChamado", new String[]{"vlChamado",
                    "nrKM", "dsBoleto"}, "cdChamado=?", new String[]{cdChamado},
                    null, null, null);
            cursor.moveToFirst();
            // Reloaded because RegistraFinal may just have written the new total.
            vlChamado = cursor.getString(0);  // valor total_final
            cursor.close();

            // In rateio mode 2 a shared landing (217) needs an amount; '', '0,00' and '0.00' are
            // refused.
            if (cdTipoFinalizacao.equals("217") && cdTipoCorridaRateioModo == 2 && (vlChamado.equals("") || vlChamado.equals("0,00") || vlChamado.equals("0.00"))) {
                MostraErro(context.getResources().getString(R.string.textValorDoServicoObrigatorio));
                return;
            }

            // The password step runs in modes 1 and 2 unless it already passed or the server
            // allowed closing without a password. A false return means a dialog is open and its
            // button will call back.
            if((stTerminalDesembarqueSenha == 1 || stTerminalDesembarqueSenha == 2) && !stPassouComSenha && !stDesembarqueSemSenhaLiberado) {

                try {
                    if(!desembarqueSenha()) return;
                } catch (Exception ignored) {
                    return;
                }

            }

            // Ratings are asked only after a passed password and only once; an already-rated run
            // just shows the success notice.
            if(stPassouComSenha && !dsTPAvaliacao.equals("") && dsTPAvaliacaoVal.equals("")) {

                if(!desembarqueAvaliacao()) return;

            } else {

                if(stPassouComSenha && !dsTPAvaliacao.equals("")) {

                    InfoSenhaPassou();

                }

            }

        }

        // RECUPERA OS DADOS DE DESPESAS
        Cursor cursor = db.query("TbChamadoDespesa",
                new String[]{"cdTipoPDAFinal", "dsTipoPDAFinal", "tpCampo",
                        "nrOrdem", "dsConteudo"}, "cdChamado=? and stOculto = 0" +
                        (temCompartilhada && (cdTipoCorridaRateioModo == 1) ? " and cdTipoPDAFinal in (7)" : ""), new String[]{cdChamado}, null,
                null, null);
        boolean first = cursor.moveToFirst();

        // paramFinal starts with '-1;1' or '-1;0' (password passed or not) and the ratings, then
        // one 'id;text' per field, for example '-1;1|C;4.0|3;40,00'. Without ratings the second
        // slot is empty: '-1;0||3;40,00'.
        String paramFinal = (stPassouComSenha ? "-1;1" : "-1;0") + "|" + dsTPAvaliacaoVal;
        while (!cursor.isAfterLast()) {

            int cdTipoPDAFinal = cursor.getInt(0);
            String dsTipoPDAFinal = cursor.getString(1);
            String tpCampo = cursor.getString(2);

            EditText edtTxtControle = containerFinal
                    .findViewById(cdTipoPDAFinal);

            // A field missing from containerFinal sends empty text. '|' and ';' are removed from
            // texts because they delimit paramFinal.
            String texto = edtTxtControle != null ? edtTxtControle.getText().toString() : "";
            texto = texto.replace("|", "");
            texto = texto.replace(";", "");

            String del = paramFinal.equals("") ? "" : "|";

            paramFinal += del + cdTipoPDAFinal + ";" + texto;

            cursor.moveToNext();
        }

        cursor = db.query("TbChamado",
                new String[]{"vlChamado", "nrKM", "dsBoleto", "stHoraParadaStatus"}, "cdChamado=?",
                new String[]{cdChamado}, null, null, null);
        cursor.moveToFirst();
        vlChamado = cursor.getString(0);  // valor total_final
        nrKM = cursor.getString(1);
        dsBoleto = cursor.getString(2);
        int stHoraParadaStatus = cursor.getInt(3);

        cursor.close();

        // FINALIZA AUTOMATICAMENTE A HORA PARADA SE CONFIGURADO RECURSO E ESTIVER PARADO
        if(cdTipoHoraParadaCalculo == 2 && stHoraParadaStatus == 1) {
            // A mode 2 stopped-time period still running is stopped and stored before the message
            // is built.
            AcaoBtnIniciaPausaHP(2);
        }

        // SE TEM AUTORIZACAO SELECIONADA, ATUALIZA NO BANCO DO APP OS DADOS DE FIM
        if(cdCorridaAutorizacaoSel != 0) {
            // The selected authorization is closed locally (stFinal 1, status 5, time, ratings)
            // while still open, and the buttons reload even if this fails.
            try {
                //ATUALIZA STFINAL COM 1 POIS A CORRIDA PASSOU PELA FINALIZAÇÃO
                ContentValues argsAuto = new ContentValues();
                argsAuto.put("stFinal", 1);
                argsAuto.put("cdStatus", 5);
                argsAuto.put("dtFinal", service.GetDataHoraStr());
                argsAuto.put("dsAvaliacao", dsTPAvaliacaoVal);
                db.update("TbChamadoAutorizacao", argsAuto, "stFinal = 0 and cdCorridaAutorizacao = '" + cdCorridaAutorizacaoSel + "'", null);
                argsAuto.clear();
            } catch (Exception e) { } finally {
                loadBTN(cdChamado);
            }
        }

        // ENVIA OS DADOS DE TEMPOS NOS CALCULOS 6 E 7
        String dsTempos = "";
        // getTempoParado gives 'a|b' or 'a|b|c'. The first two parts become entries 13 and 14 of
        // paramFinal, and the optional third is sent as the last XML child.
        if (cdTipoCalculoDistanciaPrecoFechado.equals("6") || cdTipoCalculoDistanciaPrecoFechado.equals("7")) {
            String strTempos = null;
            try {
                strTempos = service.getTempoParado(cdChamado, dtFinalTxVirtual);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (strTempos != null) {

                String strTemposArr[] = strTempos.split("\\|");

                strTempos = strTemposArr[0];

                String tempoParadoStr = strTemposArr[1];

                if (strTemposArr.length > 2)
                    dsTempos = strTemposArr[2];
                else
                    dsTempos = "";

                String del = paramFinal.equals("") ? "" : "|";
                paramFinal += del + "13" + ";" + strTempos;

                del = paramFinal.equals("") ? "" : "|";
                paramFinal += del + "14" + ";" + tempoParadoStr;
            }

        }

        // Km is converted from comma-decimal form, so '1.234,5' becomes '1234.5'.
        nrKM = nrKM.replace(".", "").replace(",", ".");

        // Values captured by the estimate request replace the placeholders; without them,
        // placeholders are sent.
        String dtFinalVirtual = !dtFinalTxVirtual.equals("") ? dtFinalTxVirtual : "@dt@";
        String nrLatTxVirtualFinal = !nrLatTxVirtual.equals("") ? nrLatTxVirtual : "@lat@";
        String nrLngTxVirtualFinal = !nrLngTxVirtual.equals("") ? nrLngTxVirtual : "@lng@";

        // App payment path. The first pass sends validation 318 and waits for onFinalValidado,
        // which calls back with validado true. The payment then runs. Its status 1 re-enters with
        // both flags true, status 2 asks for confirmation and re-enters with the current flags,
        // and anything else shows the message.
        if (cdFormaPagamentoExtra.equals("CREDAPP") || cdFormaPagamentoExtra.equals("MBWAY")) {
            if (!validado) {
                progressPagamento = Utils.progressDialogOn(context, getString(R.string.textValidandoDados));
                checaFinalValido(cdChamado, nrKM, vlChamado, nrLatTxVirtualFinal, nrLngTxVirtualFinal);
                return;
            }
            if (!pagamentoEfetuado) {
                progressPagamento = Utils.progressDialogOn(context, getString(R.string.aguardando_pagamento));
                executarPagamentoCorrida(cdFilialChamado, cdCorrida, vlChamado, response -> {
                    progressPagamento.dismiss();
                    context.runOnUiThread(() -> {
                        if (response.status == 1) {
                            finalCorrida(true, true);
                        } else if (response.status == 2) {
                            Utils.abrirActionDialogSimples(context, getString(R.string.confirmacao_de_pagamento), getString(R.string.msg_confirmacao_pagamento), (dialog, which) -> {
                                finalCorrida(validado, pagamentoEfetuado);
                            });
                        } else {
                            Utils.abrirConfirmDialogSimples(context, getString(R.string.textAtencao), response.msg);
                        }
                    });
                });
                return;
            }
        }

        // Children in order: call, km, value, voucher, login, password, paramFinal and shared ids
        // in CDATA, lat, lng, times.
        String xml = "<msg><ref>@ref@</ref><st>" + cdTipoFinalizacao
                + "</st><cp>@cp@</cp><dt>" + dtFinalVirtual + "</dt><ce>1</ce><c>"
                + cdChamado + "</c><c>" + nrKM + "</c><c>" + vlChamado + "</c><c>" + dsBoleto
                + "</c><c>" + dsLoginTerminal + "</c><c>" + dsSenhaTerminal
                + "</c><c><![CDATA[" + paramFinal + "]]></c><c><![CDATA["
                + cdsChamadoCompartilhado
                + "]]></c><c>"
                + nrLatTxVirtualFinal + "</c><c>" + nrLngTxVirtualFinal + "</c><c>" + dsTempos + "</c></msg>";

        Log.d("finalCorrida", xml);
        try {

            service.sendMessageServerFilial(cdFilialChamado, xml);

        } catch (RemoteException e) {

        } finally {
            // The permission to close without a password applies to one send only.
            stDesembarqueSemSenhaLiberado = false;
        }

        // Other tabs reload, dialogs close and the service is told 'fimCorrida' even if the send
        // threw.
        loadTAB();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (dialogFinal != null) {
            dialogFinal.dismiss();
        }

        try {
            service.callAction("fimCorrida");
        } catch (RemoteException ignored) {
        }

        Toast.makeText(
                context,
                context.getResources().getString(
                        R.string.textMensagemEnviada),
                Toast.LENGTH_LONG).show();

        try {
            // The screen closes 500 ms later through doClose.
            this.mHandler.postDelayed(doClose, 500);
        } catch (Exception ignored) {
        }

    }

    // fecha a tela
    

    public void CancelarCorrida(String motivo, String observacao) {
        // o código do motivo vem antes do "-" no texto selecionado
        int cdMotivo = Integer.parseInt(motivo.split("\\-")[0].trim());
        // A code of 0, which is the spinner prompt, stops with an error. A text without a numeric
        // code before '-' throws in the parse above.
        if (cdMotivo <= 0) {
            MostraErro(context.getResources().getString(R.string.textSelecioneMotivoCancelmento));
            return;
        }

        // The note goes inside CDATA, so '<' and '&' in it need no escaping.
        String xml = "<msg><ref>@ref@</ref><st>66</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado
                + "</c><c>" + cdMotivo + "</c><c><![CDATA[" + observacao + "]]></c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, xml);
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.textMensagemEnviadaAguardeRetorno),
                    Toast.LENGTH_LONG).show();
        } catch (RemoteException e) {
        }
    }

    
public void MostraErro(String erro) {
        // Overwrites the shared dialog field, so a password dialog open at that moment is no
        // longer the one dialog refers to.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setTitle("MobiCar Info.");

        TextView lbInfo = (TextView) dialog.findViewById(R.id.info);
        lbInfo.setText(erro);

        ImageView imInfo = (ImageView) dialog.findViewById(R.id.image);
        imInfo.setImageResource(R.drawable.taxi2);

        Button ok = (Button) dialog.findViewById(R.id.btOK);

        ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // retorna "" se já houver uma casa decimal, senão insere a vírgula antes do último dígito
    
public String fnFormataKM(String texto) {
        int posVirgula = texto.indexOf(",");
        if (posVirgula == texto.length() - 2 && posVirgula != -1) {
            return "";
        }
        // '12,34' becomes '123,4', and a single digit such as '1' is returned unchanged.
        String numeros = texto.replace(".", "").replace(",", "");
        int tamanho = numeros.length();
        if (tamanho > 1) {
            int pos = tamanho - 1;
            numeros = numeros.substring(0, pos) + "," + numeros.substring(pos, numeros.length());
        }
        return numeros;
    }

    
/**
 * Uses the same length table as the value watcher in fimCorrida. It returns '' when the separator
 * is already at the checked place or for lengths 4 and 8, which stops the re-entry from setText.
 * Texts over 10 are cut to 10, and up to 2 characters are returned unchanged. For example '1,234'
 * becomes '12,34'.
 */
public String fnFormataMoeda(String texto) {
        int tamanho = texto.length();
        String formatado = "";
        String numeros = texto.replace(".", "").replace(",", "");
        if (tamanho > 2) {
            if (tamanho == 3 && texto.indexOf(",") != 1) {
                formatado = numeros.substring(0, 1) + "," + numeros.substring(1, numeros.length());
            }
            if (tamanho == 5 && texto.indexOf(",") != 2) {
                formatado = numeros.substring(0, 2) + "," + numeros.substring(2, numeros.length());
            }
            if (tamanho == 6 && texto.indexOf(",") != 3) {
                formatado = numeros.substring(0, 3) + "," + numeros.substring(3, numeros.length());
            }
            if (tamanho == 7 && texto.indexOf(".") != 1) {
                formatado = numeros.substring(0, 1) + "." + numeros.substring(1, 4) + "," + numeros.substring(4, numeros.length());
            }
            if (tamanho == 9 && texto.indexOf(".") != 2) {
                formatado = numeros.substring(0, 2) + "." + numeros.substring(2, 5) + "," + numeros.substring(5, numeros.length());
            }
            if (tamanho == 10 && texto.indexOf(".") != 3) {
                formatado = numeros.substring(0, 3) + "." + numeros.substring(3, 6) + "," + numeros.substring(6, numeros.length());
            }
            if (tamanho > 10) {
                return texto.substring(0, 10);
            }
            return formatado;
        }
        return texto;
    }

    
/**
 * Makes the 'at location' button clickable again after localCorrida disabled it.
 */
public void liberarBotalLocal() {
        btnLocal.setClickable(true);
    }

    

    /**
     * Sets the flag that lets finalCorrida skip the landing password as soon as the broadcast
     * arrives, then shows the server text from the second c child. OK reopens the form only if the
     * shared dialog is still showing, after dismissing it.
     */
    void onReceiveFinalizacaoSemSenhaLiberada(final Context context, final Intent intent) {
        Element rootElt = Utils.textToXML(intent.getStringExtra("xml"));
        stDesembarqueSemSenhaLiberado = true;
        String cdChamado = "";
        String mensagem = "";

        // Each c child is read only if it exists and has a text node; otherwise the value is
        // empty.
        cdChamado = rootElt.getElementsByTagName("c").getLength() > 0 && rootElt.getElementsByTagName("c").item(0).getChildNodes().getLength() > 0 ? rootElt.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue() : "";
        mensagem = rootElt.getElementsByTagName("c").getLength() > 1 && rootElt.getElementsByTagName("c").item(1).getChildNodes().getLength() > 0 ? rootElt.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue() : "";

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setCancelable(false);
        builder.setMessage(mensagem);
        builder.setNeutralButton(context.getResources().getString(R.string.btnOK), (dialog1, which) -> {
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                abreCorridaFinalizacao();
            }
        });
        builder.setTitle(context.getResources().getString(R.string.textAtencao));
        builder.show();

    }

    
/**
 * Asks the branch to validate the final values (status 318) with km, the total converted by
 * Utils.stringToCurrency and the position. The answer arrives through the
 * RESULTADO_FINAL_CHAMADO_VALIDACAO broadcast.
 */
void checaFinalValido(String cdChamado, String totalKM, String totalFinal, String lat, String lng) {
        String xml = "<msg><ref>@ref@</ref><st>318</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + cdChamado
                + "</c><c>" + totalKM
                + "</c><c>" + Utils.stringToCurrency(totalFinal, "", ".")
                + "</c><c>" + lat
                + "</c><c>" + lng + "</c></msg>";
        try {
            service.sendMessageServerFilial(cdFilialChamado, xml);
        } catch (RemoteException e) {
        }
    }
    
    /**
     * Reads the second c child as the status and the third as the message, with '<br>' turned into
     * newlines and strong tags removed. A status other than '1' shows the message. '1' resumes the
     * path that started: finalCorrida(true, false) or RunnableCorridaFinaliza(true, false), both
     * of which then go on to payment.
     */
    void onFinalValidado(Intent intent) {
        if (progressPagamento != null) progressPagamento.dismiss();
        if (dialogOnFinalValidado != null) dialogOnFinalValidado.dismiss();
        Element rootElt = Utils.textToXML(intent.getStringExtra("xml"));
        String status = (rootElt.getElementsByTagName("c").getLength() > 1 &&
                        rootElt.getElementsByTagName("c").item(1).getChildNodes().getLength() > 0 ?
                        rootElt.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue() : "");

        String mensagem = (rootElt.getElementsByTagName("c").getLength() > 2 &&
                rootElt.getElementsByTagName("c").item(2).getChildNodes().getLength() > 0 ?
                rootElt.getElementsByTagName("c").item(2).getChildNodes().item(0).getNodeValue() : "").replace("<br>", "\n").replace("<strong>", "").replace("</strong>", "");

        if (!status.equals("1")) {
            dialogOnFinalValidado = Utils.abrirConfirmDialogSimples(context, getString(R.string.textAtencao), mensagem);
        } else {
            if(inicializadorFinalizacao.equals("finalCorrida")) {
                finalCorrida(true, false);
            }  else {
                mHandler.post(new RunnableCorridaFinaliza(true, false));
            }
        }
    }
    

    public void editaAutorizacao(int cdCorridaAutorizacao, int cdPessoaCliente, String cdFilial, String cdPessoaMoto) {
        String cdPessoaCliente2 = cdPessoaCliente+"";
        String cdCorridaAutorizacao2 = cdCorridaAutorizacao+"";
        String cdFilial2 = cdFilial+"";

        // Country and area code come from the current branch, not the call's branch.
        String prefCdPais = prefsHelperDB.getPreference(cdFilialAtual, "prefCdPais", "");
        String prefNrDDD = prefsHelperDB.getPreference(cdFilialAtual,"prefNrDDD", "");

        String nrLatitudeOrigem = "";
        String nrLongitudeOrigem = "";
        try {

            // The current position goes into the page parameters; if it cannot be read, both are
            // empty.
            String loc = service.GetLatLngAtual();
            String locArr[] = loc.split("\\,");

            nrLatitudeOrigem = locArr.length > 0 ? locArr[0] : "";
            nrLongitudeOrigem = locArr.length > 1 ? locArr[1] : "";

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        String url = "https://base.mobicar.example/M/pages/portal/www/corridaAutorizacao.aspx?&dsOrigem=APPMotoFinalizacao&cdFilial="+cdFilial2+"&cdPessoaCliente="+cdPessoaCliente2+"&cdCorridaAutorizacao="+cdCorridaAutorizacao2 + "&cdCorrida="+this.cdCorrida+"&cdChamado="+this.cdChamado+"&cdPessoaMoto="+cdPessoaMoto+"&nrLatitudeOrigem="+nrLatitudeOrigem+"&nrLongitudeOrigem="+nrLongitudeOrigem+"&cdPais="+prefCdPais+"&nrDDD="+prefNrDDD;
        Log.d("CorridaDetFrag", url);

        // Opens the authorization page in WebViewCustom with ids and position as query parameters,
        // appended without encoding.
        Intent intent = new Intent(getActivity(), WebViewCustom.class);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }


    
/**
 * True when any authorization of the call has stPreencheuPDA 0. It gates both finish entry points.
 */
public boolean precisaPreencherCampoAutorizacao(String cdChamado) {
        Cursor cursor = db.query("TbChamadoAutorizacao",
                new String[]{"cdCorridaAutorizacao"}, "stPreencheuPDA=0 AND cdChamado=?", new String[]{cdChamado}, null,
                null, null);

        boolean precisaPreencherPopup = false;
        if(cursor.getCount() > 0) {
            precisaPreencherPopup = true;
        }
        cursor.close();

        return precisaPreencherPopup;
    }


    public void onBorEvent(int borId, String borType) {

    }
    
class OnAutClick implements View.OnClickListener {
        private int cdCorridaAutorizacao;
        private String dsAutorizacao;

        public OnAutClick(int CdCorridaAutorizacao, String DsAutorizacao){
            this.cdCorridaAutorizacao = CdCorridaAutorizacao;
            this.dsAutorizacao = DsAutorizacao;
        }

        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(Utils.fromHTML(String.format(getContext().getResources().getString(R.string.textDesejaIndLocalDestAut), dsAutorizacao)));
            builder.setPositiveButton(Utils.fromHTML("<font color=blue>"+ context.getResources().getString(R.string.btnSim) +"</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String cMensagem = "<msg>" +
                            "<ref>@ref@</ref><st>198</st><cp>@cp@</cp>" +
                            "<dt>@dt@</dt><ce>1</ce>" +
                            "<c>"+ cdChamado +"</c>" +
                            "<c>"+ cdCorridaAutorizacao +"</c>" +
                            "<c>@lat@</c>" +
                            "<c>@lng@</c>" +
                            "</msg>";
                    try {
                        service.sendMessageServerFilial(cdFilialChamado,cMensagem);
                        try {
                            ContentValues c = new ContentValues();
                            c.put("stFinal",1);
                            db.update("TbChamadoAutorizacao",c, "cdCorridaAutorizacao = '" + cdCorridaAutorizacao+"'", null);
                            loadBTN(cdChamado);
                        }catch(Exception ex){}
                        loadBTN(cdChamado);
                        Toast.makeText(context, context.getResources().getString(R.string.textDestinoMarcado), Toast.LENGTH_LONG).show();
                    }catch(RemoteException ex){}
                }
            });
            builder.setNegativeButton(Utils.fromHTML("<font color=red>"+ context.getResources().getString(R.string.btnNao) +"</font>"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setTitle(context.getResources().getString(R.string.textAtencao));
            builder.show();
        }
    }
    
/**
 * Selects an authorization. It sets cdCorridaAutorizacaoSel, resets the button backgrounds
 * 1..nrQtdAuts and reloads the action buttons for the authorization's own status. It then rebuilds
 * ltAutorizado with its row, adding the edit action when stPreencherPDA is 1, and highlights the
 * button whose id equals nrAutorizado.
 */
class OnAutBtnClick implements View.OnClickListener {
        private int cdCorridaAutorizacao;

        public OnAutBtnClick(int CdCorridaAutorizacao){
            this.cdCorridaAutorizacao = CdCorridaAutorizacao;
        }

        @Override
        public void onClick(View view) {
            cdCorridaAutorizacaoSel = cdCorridaAutorizacao;
            // Ids 1..nrQtdAuts are the buttons that loadBTN created.
            for(int i=1;i<=nrQtdAuts;i++) {
                Button btnAutView = ltBtnAut.findViewById(i);
                btnAutView.setBackgroundResource(android.R.drawable.btn_default);
            }

            Cursor cursor = db.query("TbChamadoAutorizacao", new String[]{"cdCorridaAutorizacao,dsSenha,dsAutorizacao,stInicio,stFinal,nrCelular,dsLogradouroOrigem,dsComplementoOrigem,nrLatLngOrigem,dsLogradouroDestino,nrLatLngDestino,nrAutorizado,cdStatus,stPreencherPDA,cdPessoaClientePortal,stPreencheuPDA"}, "cdCorridaAutorizacao=" + cdCorridaAutorizacao, null, null, null, null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {

                int cdCorridaAut = cursor.getInt(0);
                String dsAutorizacao = cursor.getString(2);
                int stFinal = cursor.getInt(4);
                int nrAutorizado = cursor.getInt(11);
                int cdStatus = cursor.getInt(12);
                int stPreencherPDA = cursor.getInt(13);
                int cdPessoaClientePortal = cursor.getInt(14);
                int stPreencheuPDA = cursor.getInt(15);
                CorridaDetFragment.this.loadButton(String.valueOf(cdStatus));

                TableLayout Text = new TableLayout(context);
                Text.setBackgroundColor(Color.WHITE);
                Text.setColumnShrinkable(1,true);
                View.OnClickListener onClick = null;
                if(stPreencherPDA == 1){
                    String prefCdPessoa = prefsHelperDB.getPreference(cdFilialChamado,"prefCdPessoa", "0");
                    onClick = v -> editaAutorizacao(cdCorridaAut,cdPessoaClientePortal,cdFilialChamado, prefCdPessoa);
                }
                // stFinal is passed as the row's stInicio, so a finished authorization shows the
                // done marker.
                Text.addView(addAut(cdCorridaAut,nrAutorizado,dsAutorizacao,stFinal,stPreencherPDA,stPreencheuPDA,onClick));
                cursor.moveToNext();
                ltAutorizado.removeAllViews();
                ltAutorizado.addView(Text);
                Button btnAutView = ltBtnAut.findViewById(nrAutorizado);
                if(btnAutView != null) {
                    btnAutView.setBackgroundResource(R.drawable.button_yellow);
                }
            }
            cursor.close();

        }
    }


    
/**
 * Posts a form body to param[0] with 10 s connect and read timeouts and returns the reply lines
 * joined by newlines. Any failure returns an empty or partial string. Values are appended without
 * encoding. In modes 6 and 7 it adds the first two parts of getTempoParado's answer, read on the
 * background thread.
 */
private class GetEstimativaTaximetroVirtual extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... param) {
            StringBuilder resul = new StringBuilder();
            try {
                String url_str = param[0];
                String data = "action=getEstimativaTaximetroVirtual";
                String cdTipoOrigem = "5";
                data += "&cdTipoOrigem=" + cdTipoOrigem;
                String tp = "final";
                data += "&tp=" + tp;
                data += "&cdFilial=" + param[1];
                data += "&dsUsuario=" + param[2];
                data += "&cdChamado=" + cdChamado;
                data += "&cdCorrida=" + param[3];
                data += "&nrLatitudeInicio=" + param[4]; //origem
                data += "&nrLongitudeInicio=" + param[5]; //origem
                data += "&nrLatitudeDestino=" + param[6]; //destino
                data += "&nrLongitudeDestino=" + param[7]; //destino
                data += "&nrVersao=" + param[8];
                data += "&dtFinal=" + param[9];
                data += "&cdTipoCalculoDistanciaPrecoFechado=" + cdTipoCalculoDistanciaPrecoFechado;
                if(cdTipoCalculoDistanciaPrecoFechado.equals("6") || cdTipoCalculoDistanciaPrecoFechado.equals("7")){
                    String[] dadosParada = service.getTempoParado(cdChamado, dtFinalTxVirtual).split("\\|");
                    data += "&nrTempoHoraParada" + "="+dadosParada[0];
                    data += "&vlDistanciaHoraParada" + "="+dadosParada[1];
                }

                byte[] postDataBytes = data.getBytes(Charset.forName("UTF-8"));
                int postDataLength = postDataBytes.length;

                URL url = new URL(url_str);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                conn.setRequestProperty("Content-Length", Integer.toString(postDataLength));

                conn.setDoOutput(false);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try( DataOutputStream wr = new DataOutputStream(conn.getOutputStream())) {
                    wr.write( postDataBytes );
                }

                conn.connect();

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        resul.append(line).append("\n");
                    }
                } finally {
                    conn.disconnect();
                }

            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            return resul.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread; the result is handed over through the aux
            // field.
            CorridaDetFragment.this.aux = result;
            mHandler.post(doReceiverEstimativaTaximetroVirtual);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

    }


    
    /**
     * With bounds, out-of-range values are clamped: a value that cannot be parsed counts as 0, so
     * with min 0 an empty field stays empty, and '150' becomes '100' for max 100. The clamping
     * setText re-enters this watcher with a value in range. Typed edits also flag an emptied field
     * and post the total.
     */
    public static class MyTextWatcherNumber implements TextWatcher {
        private EditText mEditText;
        private String textoAnterior = "";
        private int valorMinimo;
        private int valorMaximo;
        private boolean usaConfigMinMax = false;
        private CorridaDetFragment corridaDetFragment;

        /**
         * @param editText Editext number.
         */
        public MyTextWatcherNumber(EditText editText,CorridaDetFragment corridaDetFragment) {
            mEditText = editText;
            this.corridaDetFragment = corridaDetFragment;
        }

        /**
         * @param editText Editext number.
         * @param nrStMin Valor minimo permitido
         * @param nrStMax Valor maximo permitido
         */
        public MyTextWatcherNumber(EditText editText, CorridaDetFragment corridaDetFragment, int nrStMin, int nrStMax) {
            mEditText = editText;
            this.valorMinimo = nrStMin;
            this.valorMaximo = nrStMax;
            usaConfigMinMax = true;
            this.corridaDetFragment = corridaDetFragment;
        }

        // Called by the system before the text is actually changed
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The text before the change lets onTextChanged see that the field went from filled to
            // empty.
            textoAnterior = s.toString();
        }

        // Called by the system to notify you that the text is in the process of being changed
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(this.usaConfigMinMax) {
                int nrDigitado = 0;
                try {
                    nrDigitado = Integer.parseInt(s.toString());
                }catch(Exception ex) {}

                if(nrDigitado < valorMinimo) {
                    mEditText.setText(valorMinimo+"");
                    return;
                }

                if(nrDigitado > valorMaximo) {
                    mEditText.setText(valorMaximo+"");
                    return;
                }
            }
            // Recalculation reacts only to typing; edits made by code lower the guard first.
            if(corridaDetFragment.usuarioDigitouNoCampo){
                if(!textoAnterior.isEmpty() && s.toString().isEmpty()){
                    corridaDetFragment.calcularNrDescontoVazio = true;
                }
                corridaDetFragment.mHandler.post(corridaDetFragment.doCalculaTotal);
            }
        }

        // Called by the system to notify you that the text has been changed
        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    

    /**
     * Dispatches on dsTipoNavegador and calls itself with a more specific type. 'escolher' uses
     * prefNavegadorGPSKey ('1' or '2') when the com.waze package is installed, else asks; without
     * that package it goes straight to 'google'. 'google' and 'waze' follow cdTipoNavegacaoAuto (1
     * coordinates, 2 address) or ask. Statuses '22' and '3' with origin type 13 also offer
     * AcharPassageiroActivity.
     */
    public void navegarGPS(final ChamadoEndereco chamadoEnderecos, final String dsTipoNavegador){


        if (dsTipoNavegador.equals("escolher")){
            if(Utils.isAppInstalled("com.waze",this.context)){

                String prefNavegadorGPSKey = prefs.getString("prefNavegadorGPSKey", "");

                if(prefNavegadorGPSKey.equals("1")){
                    navegarGPS(chamadoEnderecos, "google");
                    return;
                }else if (prefNavegadorGPSKey.equals("2")){
                    navegarGPS(chamadoEnderecos, "waze");
                    return;
                }


                ArrayList items = new ArrayList<String>();
                items.add(this.context.getResources().getString(R.string.textGPSGoogleMaps));
                items.add(this.context.getResources().getString(R.string.textGPSWazeMaps));
                if ((cdStatus.equals("22") || cdStatus.equals("3"))
                    && cdTipoChamadoOrigem == 13)
                {
                    items.add(this.context.getResources().getString(R.string.encontrar_passageiro));
                }
                // Array of choices
                String[] itemsArray = (String[]) items.toArray(new String[] {});

                // the context is an Activity
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(this.context.getResources().getString(R.string.textGPSPorQualNavegar));
                builder.setItems(itemsArray, (dialog, which) -> {
                    if (which == 0) {
                        navegarGPS(chamadoEnderecos, "google");
                    } else if (which==1) {
                        navegarGPS(chamadoEnderecos, "waze");
                    } else if (which==2) {
                        navegarGPS(chamadoEnderecos, "midemex");
                    }
                });

                builder.create().show();

            }else{
                navegarGPS(chamadoEnderecos, "google");
            }
        }

        // This option needs a non-null target, since it reads its lat and lng.
        if (dsTipoNavegador.equals("midemex")){
            Intent intent = new Intent(this.context, AcharPassageiroActivity.class);
            intent.putExtra("cdCorrida",Integer.toString(this.cdCorrida));
            intent.putExtra("nrLatitudeDestino",chamadoEnderecos.getLat());
            intent.putExtra("nrLongitudeDestino",chamadoEnderecos.getLng());
            startActivity(intent);
                return;

        }

        if (dsTipoNavegador.equals("google")){
            // Auto mode 1 goes by coordinates and mode 2 by address, as for Waze below.
            if (cdTipoNavegacaoAuto == 1){
                navegarGPS(chamadoEnderecos, "googlePorCoordenada");
            } else if (cdTipoNavegacaoAuto == 2){
                navegarGPS(chamadoEnderecos, "googlePorEndereco");
            } else {
                ArrayList items = new ArrayList<String>();
                items.add(this.context.getResources().getString(R.string.textGPSBuscaPorCoordenada));
                items.add(this.context.getResources().getString(R.string.textGPSBuscaPorEndereco));
                if ((cdStatus.equals("22") || cdStatus.equals("3"))
                    && cdTipoChamadoOrigem == 13)
                {
                    items.add(this.context.getResources().getString(R.string.encontrar_passageiro));
                }
                // Array of choices
                String[] itemsArray = (String[]) items.toArray(new String[] {});

                // the context is an Activity
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(this.context.getResources().getString(R.string.textGPSTipoBuscaMap));
                builder.setItems(itemsArray, (dialog, which) -> {
                    if (which == 0) {
                        navegarGPS(chamadoEnderecos, "googlePorCoordenada");
                    } else if (which==1) {
                        navegarGPS(chamadoEnderecos, "googlePorEndereco");
                    } else if (which==2) {
                        navegarGPS(chamadoEnderecos, "midemex");
                    }
                });

                builder.create().show();
            }

        }

        if (dsTipoNavegador.equals("waze")){

            if (cdTipoNavegacaoAuto == 1){
                navegarGPS(chamadoEnderecos, "wazePorCoordenada");
            } else if (cdTipoNavegacaoAuto == 2){
                try
                {
                    navegarGPS(chamadoEnderecos, "wazePorEndereco");
                }
                catch (final Throwable t)
                {
                    throw t;
                }
            } else {
                ArrayList items = new ArrayList<String>();
                items.add(this.context.getResources().getString(R.string.textGPSBuscaPorCoordenada));
                items.add(this.context.getResources().getString(R.string.textGPSBuscaPorEndereco));
                if ((cdStatus.equals("22") || cdStatus.equals("3"))
                    && cdTipoChamadoOrigem == 13)
                {
                    items.add(this.context.getResources().getString(R.string.encontrar_passageiro));
                }
                // Array of choices
                String[] itemsArray = (String[]) items.toArray(new String[] {});

                // the context is an Activity
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle(this.context.getResources().getString(R.string.textGPSTipoBuscaWaze));
                builder.setItems(itemsArray, (dialog, which) -> {
                    if (which == 0) {
                        navegarGPS(chamadoEnderecos, "wazePorCoordenada");
                    } else if (which==1) {
                        navegarGPS(chamadoEnderecos, "wazePorEndereco");
                    } else if (which==2) {
                        navegarGPS(chamadoEnderecos, "midemex");
                    }
                });

                builder.create().show();
            }

        }

        // A null target or a zero coordinate opens an empty ll with navigate=no.
        if (dsTipoNavegador.equals("wazePorCoordenada")){
            String url = "waze://?ll=&navigate=no";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if(chamadoEnderecos != null){
                if(chamadoEnderecos.getLat() !=0.0f && chamadoEnderecos.getLng() != 0.0f) {
                    url = "waze://?ll=" + chamadoEnderecos.getLat() + "," + chamadoEnderecos.getLng()+"&navigate=yes";
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));}

            }

            this.context.startActivity(intent);
        }

        if (dsTipoNavegador.equals("wazePorEndereco")){
            // Addresses containing '{0}' first ask for the street number; texts of 3 characters or
            // fewer show a notice.
            if(chamadoEnderecos != null && chamadoEnderecos.getEndereco().length() > 3){
                if(chamadoEnderecos.getEndereco().contains("{0}")) {
                    navegarInformaNumero(2, chamadoEnderecos.getEndereco());
                } else {
                    navegarByEndereco(2, chamadoEnderecos.getEndereco());
                }
            } else {
                Toast.makeText(this.context,this.context.getResources().getString(R.string.textGPSCoordenadaNaoDisponivel),Toast.LENGTH_LONG).show();
            }
        }

        // A null target or a zero coordinate opens an empty google.navigation query.
        if (dsTipoNavegador.equals("googlePorCoordenada")){
            String url = "google.navigation:q=";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if(chamadoEnderecos != null){
                if(chamadoEnderecos.getLat() !=0.0f && chamadoEnderecos.getLng() != 0.0f) {
                    url = "google.navigation:q="+chamadoEnderecos.getLat()+","+chamadoEnderecos.getLng();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
            }
            this.context.startActivity(intent);
        }

        if (dsTipoNavegador.equals("googlePorEndereco")){
            if(chamadoEnderecos != null  && chamadoEnderecos.getEndereco().length() > 3)
            {
                if(chamadoEnderecos.getEndereco().contains("{0}")) {
                    navegarInformaNumero(1, chamadoEnderecos.getEndereco());
                }
                else {
                    navegarByEndereco(1, chamadoEnderecos.getEndereco());
                }
            }
            else
            {
                Toast.makeText(this.context,this.context.getResources().getString(R.string.textGPSEndNomeNaoDisponivel),Toast.LENGTH_LONG).show();
            }
        }
    }

    
/**
 * One row per destination, numbered '1) ', '2) ' and so on. The map button is added only when the
 * field cdStatus is '4'.
 */
private void montarTabelaEnderecoDestino() {

        tbEnderecosDestino.setVisibility(View.VISIBLE);
        tbEnderecosDestino.removeAllViews();
        for (int count = 0; count < chamadoEnderecos.size(); count++) {

            ChamadoEndereco chamadoEndereco = chamadoEnderecos.get(count);

            TableRow trA = new TableRow(context);
            trA.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    80, context.getResources().getDisplayMetrics()));

            String enderecoTemp = "";

            if (chamadoEnderecos.size()>1){
               enderecoTemp =  (count + 1) + "";
            }

            final TextView txtDestino = new TextView(context);
            txtDestino.setTextColor(dsTema.equals("D") ? Color.BLACK : Color.WHITE );
            txtDestino.setText(enderecoTemp + ") " + chamadoEndereco.getEndereco());
            txtDestino.setTextSize(nrWidth);
            txtDestino.setBackgroundResource(R.drawable.border);
            txtDestino.setMaxLines(2);
            txtDestino.setEllipsize(TextUtils.TruncateAt.END);
            txtDestino.setGravity(Gravity.CENTER_VERTICAL);

            txtDestino.setLayoutParams(new TableRow.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    40, context.getResources().getDisplayMetrics()),-1));

            ImageButton ivToMap = new ImageButton(context);
            ivToMap.setImageResource(R.drawable.round_map_24);
            ivToMap.setBackgroundResource(R.drawable.border);
            ivToMap.setColorFilter(getResources().getColor(R.color.colorWhite));

            ColorStateList colorStateList = ColorStateList.valueOf(Color.WHITE);
            RippleDrawable rippleDrawable = new RippleDrawable(colorStateList, context.getDrawable(R.drawable.border), null);

            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, 0, 1f);
            params.setMargins(2, 2, 2, 2);

            ivToMap.setBackground(rippleDrawable);
            ivToMap.setLayoutParams(params);

            // The last layout params win: the map button ends 120 px wide at full row height.
            ivToMap.setLayoutParams(new TableRow.LayoutParams(120,-1));
            ivToMap.setOnClickListener(v -> {
                navegarGPS(chamadoEndereco,"escolher");
            });

            trA.addView(txtDestino);
            // the map button is shown only for status "4"
            if(cdStatus.equals("4")){
                trA.addView(ivToMap);
            }
            tbEnderecosDestino.addView(trA);

        }
    }

    
public void onClick(View v) {

    }


    /**
     * Keeps field 9 and the percent field 8 exclusive. While field 8 has text, an amount typed
     * here is erased at once. Clearing this field also clears field 8. It then posts the total and
     * reformats the amount with fnFormataMoeda.
     */
    public static class DescontoWatcher implements TextWatcher {
        private EditText mEditText ;
        String textoAnterior = "";

        private CorridaDetFragment fragment;
        public DescontoWatcher(EditText editText, CorridaDetFragment fr){
            mEditText = editText;
            this.fragment = fr;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            textoAnterior = s.toString();
        }
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void onTextChanged(CharSequence str, int start, int before, int count) {
            if(fragment.usuarioDigitouNoCampo) {
                EditText et = (EditText) fragment.containerFinal.findViewById(8);
                if(et != null) {
                    // Both filled means the user typed an amount while a percent is set; the
                    // amount is dropped and the percent stays.
                    if(!et.getText().toString().isEmpty() &&
                            !mEditText.getText().toString().isEmpty()) {
                        fragment.usuarioDigitouNoCampo = false;
                        mEditText.setText("");
                        fragment.usuarioDigitouNoCampo = true;
                        return;
                    }
                    // i.e., field 8
                    fragment.usuarioDigitouNoCampo = false;
                    et.setText("");
                    fragment.usuarioDigitouNoCampo = true;
                }
                // The total is posted before the reformat below but runs after it, because the
                // post is deferred.
                fragment.mHandler.post(fragment.doCalculaTotal);
                if(str.toString().length() > 2) {
                    String result = fragment.fnFormataMoeda(str.toString());
                    if(!result.isEmpty()) {
                        fragment.usuarioDigitouNoCampo = false;
                        mEditText.setText(result);
                        mEditText.setSelection(mEditText.getText().length());
                        fragment.usuarioDigitouNoCampo = true;
                    }
                }
            }
        }
    }
    
/**
 * Posts the total and reformats money input with fnFormataMoeda. The guard stops both its own
 * setText and the other watchers from reacting.
 */
public static class MyTextWatcherMoney implements TextWatcher {
        private EditText mEditText ;

        private CorridaDetFragment fragment;
        public MyTextWatcherMoney(EditText editText, CorridaDetFragment fr){
            mEditText = editText;
            this.fragment = fr;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void onTextChanged(CharSequence str, int start, int before, int count) {
            if(fragment.usuarioDigitouNoCampo) {
                fragment.mHandler.post(fragment.doCalculaTotal);
                if(str.toString().length() > 2) {
                    String result = fragment.fnFormataMoeda(str.toString());
                    if(!result.isEmpty()) {
                        fragment.usuarioDigitouNoCampo = false;
                        mEditText.setText(result);
                        mEditText.setSelection(mEditText.getText().length());
                        fragment.usuarioDigitouNoCampo = true;
                    }
                }
            }
        }

    }

    
/**
 * Finish path of the fimCorrida dialog. Unless the values are already validated or paid,
 * validarFinalizacaoCorrida must pass. It reads the voucher and km from the shared dialog,
 * converts the value and km from '1.234,56' to '1234.56', and handles app payment. It then sends
 * status 5 with call, km, value, voucher and two empty children, and schedules close.
 */
public class RunnableCorridaFinaliza implements Runnable {
        boolean stPagamentoEfetuado;
        boolean stValidadoServidor;
        public RunnableCorridaFinaliza(boolean stValidadoServidor, boolean stPagamentoEfetuado) {
            this.stPagamentoEfetuado = stPagamentoEfetuado;
            this.stValidadoServidor = stValidadoServidor;
        }
        @Override
        public void run() {
            // Marks this path so that onFinalValidado resumes it after server validation.
            inicializadorFinalizacao = "runnableCorridaFinaliza";
            if(stValidadoServidor || stPagamentoEfetuado || validarFinalizacaoCorrida()) {
                String strBoleto = "";
                // Fields missing from the shared dialog leave the voucher empty and the km at '0'.
                try {
                    etBoletoCorrida = dialog.findViewById(R.id.etBoletoCorrida);
                    strBoleto = etBoletoCorrida.getText().toString();
                }catch (Exception e) {

                }

                String strKMCorrida = "0";
                try {
                    etKMCorrida = dialog.findViewById(R.id.etKMCorrida);
                    strKMCorrida = etKMCorrida.getText().toString();
                }catch (Exception e) {

                }
                String strTotal = etValorCorrida != null && etValorCorrida.getText().toString().length() > 0 ? etValorCorrida.getText().toString() : "0,00";
                strTotal = strTotal.replace(".", ""); strTotal = strTotal.replace(",", ".");

                strKMCorrida = strKMCorrida.replace(".", "");
                strKMCorrida = strKMCorrida.replace(",", ".");


                if(cdFormaPagamentoExtra.equals("CREDAPP") || cdFormaPagamentoExtra.equals("MBWAY")) {
                    if(stValidadoServidor == false) {
                        progressPagamento = Utils.progressDialogOn(context, getString(R.string.textValidandoDados));
                        checaFinalValido(cdChamado, nrKM, strTotal, "", "");
                        return;
                    }
                    // Payment status 1 re-posts this runnable with both flags true. Status 2
                    // confirms through finalCorrida instead, the expense-form path.
                    if(stPagamentoEfetuado == false) {
                        progressPagamento = Utils.progressDialogOn(context, getString(R.string.aguardando_pagamento));
                        executarPagamentoCorrida(cdFilialChamado, cdCorrida, strTotal, response -> context.runOnUiThread(() -> {
                            progressPagamento.dismiss();
                            if(response.status == 1)
                                mHandler.post(new RunnableCorridaFinaliza(true, true));
                            else if(response.status == 2)
                                Utils.abrirActionDialogSimples(context, getString(R.string.confirmacao_de_pagamento),
                                        getString(R.string.msg_confirmacao_pagamento),
                                        (dialog, which) -> finalCorrida(stValidadoServidor, stPagamentoEfetuado));
                            else
                                Utils.abrirConfirmDialogSimples(context, getString(R.string.textAtencao), response.msg);
                        }));
                        return;
                    }
                }
                String strMsg = "<msg><ref>@ref@</ref><st>5</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"+cdChamado+"</c><c>"+strKMCorrida+"</c><c>"+strTotal+"</c><c>"+strBoleto+"</c><c></c><c></c></msg>";
                try {
                    service.sendMessageServerFilial(cdFilialChamado, strMsg);
                } catch (RemoteException e) {

                }
                // Only one dialog is dismissed: dialog when it is set, else dialogFinal.
                if(dialog != null)
                    dialog.dismiss();
                else if(dialogFinal != null)
                    dialogFinal.dismiss();
                try {
                    service.callAction("fimCorrida");
                }catch (RemoteException e) {

                }
                Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
                try {
                    mHandler.postDelayed(doClose, 500);
                } catch(Exception e) {

                }
            }
        }
    };
private class CustomTextDecimal implements TextWatcher {
    private EditText mEditText ;

    public CustomTextDecimal(EditText editText){
        mEditText = editText;
    }
    @Override
    public void onTextChanged(CharSequence str, int start, int before, int count) {
        System.out.println("2");
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void afterTextChanged(Editable s) {
        mHandler.post(customTextDecimal);
    }
}

    }
