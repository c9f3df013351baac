/*
 * Shows a full-screen list of open calls, or of scheduled calls when tpChamado is "PROG", lets the
 * user accept one, and refreshes the list on a countdown. reqChamado sends one request to every
 * synchronized branch through the bound connection service, and replies arrive as local
 * broadcasts. Each reply goes to trataXML on the main thread, which merges it into
 * TbChamadoEmAberto using nrCtr marks and may ask a web service for distances. TrataXMLFase2 then
 * prunes the table, rebuilds the four parallel lists and the adapter, and restarts the refresh
 * timer. Two Timers run the cycle: timerCA counts down to the next request, and timerOut
 * re-requests when no reply arrives in time.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.Alertas;
import br.com.midemex.util.MideMexUtils;
import br.com.midemex.util.Utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;


public class ChamadoEmAberto extends Dialog implements View.OnClickListener {
    final String DEBUG_TAG = "ChamadoEmAberto";
    Button okButton;
    /**
     * Self reference used by the anonymous classes and the AsyncTask to check isShowing and to
     * reach mHandler.
     */
    ChamadoEmAberto chaEm;
    /**
     * Registered in the constructor for a single action chosen by tpChamado, and unregistered in
     * unbindFromService.
     */
    public BroadcastReceiver csr;
    private ConnectionServiceCall service;
    private ServiceConnection callConnectService = null;
    private ListAdapter adapter;
    private Timer timerCA = null;
    private Timer timerOut = null;
    /**
     * chatList, chatJIDs, chatFiliais and chatIds are parallel: index i in each describes the same
     * call and matches ListView position i. They are rebuilt together in TrataXMLFase2 and shrunk
     * together in confirmaChamado, so any change must keep them the same length.
     */
    private ArrayList<String> chatList = new ArrayList<String>();
    private ArrayList<String> chatJIDs = new ArrayList<String>();
    private ArrayList<String> chatFiliais = new ArrayList<String>();
    private ArrayList<String> chatIds = new ArrayList<String>();
    SQLiteDatabase db;
    private final SharedPreferences prefs;
    private final SharedPreferencesHelper prefsHelperDB;
    /**
     * Position used by the previous trataXML, compared with the current one to decide whether a
     * stored distance can be reused; overwritten at the end of every trataXML.
     */
    String nrLatMotoUltima = "", nrLngMotoUltima = "";
    /**
     * Current position from the service, rounded to four decimals in trataXML; it stays at its
     * last value when the service returns nothing usable.
     */
    String nrLatMoto = "", nrLngMoto = "";
    /**
     * Set when a reply contains a call with no earlier row in the table; TrataXMLFase2 then plays
     * the new-call notification.
     */
    private Boolean stNovoRegistro = false;
    private int nrIndex;
    private String tpChamado = "PD";
    /**
     * True only when more than one branch is synchronized; each description is then prefixed with
     * its branch's prefDsSiglaFilial value so rows from different branches can be told apart.
     */
    private boolean stConBase;
    MideMexUtils mideMexUtils;
    AlertDialog dialogBCA;
    String XML;
    String cdFilialAtual = "";
    String cdFilialDistancia = ""; // the branch of the last distance request, kept for a reply that fails
    private final ListView lv;
    private final String nrFonte;
    /**
     * Label of the action the refresh button offers: "Parar" while the countdown runs and
     * "Iniciar" while it is paused by ControleTempo.
     */
    private String dsCtrTimer = "Parar";
    /**
     * Seconds elapsed in the refresh countdown, raised by the timerCA thread and shown by
     * reqCount.
     */
    private int nrCtrReq = 0;
    /**
     * Seconds spent waiting for a reply, raised by the timerOut thread and shown by reqCountOut.
     */
    private int nrCtrOut = 0;
    /**
     * ctrSender is false while a request is outstanding and becomes true when TrataXMLFase2
     * finishes. ctrSendRec gates the broadcast worker threads: each waits while it is false,
     * clears it, and sets it again after its trataXML call.
     */
    private boolean ctrSender = true, ctrSendRec = true;
    /**
     * Refresh interval in seconds. The constructor replaces it with prefTimerQruQrvKey through
     * Integer.parseInt, so a non-numeric preference throws from the constructor.
     */
    private int nrTimerReq = 20;
    String paSelecionado = "";
    private final TextView btnChamadoAtualizacao;
    Toolbar toolbar = null;


    /**
     * Bound to the main looper; timer ticks, broadcast workers and the AsyncTask post their UI and
     * list work here.
     */
    private final Handler mHandler;

    /**
     * The intent must carry tpChamado, because it is compared with equals without a null check.
     * paSelecionado and XML are optional.
     */
    public ChamadoEmAberto(Context context, Intent intent) {
        super(context,R.style.AppTheme);
        setContentView(R.layout.taxi_chamadoemaberto);
        tpChamado = intent.getStringExtra("tpChamado");
        paSelecionado = intent.getStringExtra("paSelecionado");

        chaEm = this;
        // Opens the shared writable database that holds TbChamadoEmAberto and TbPA for the
        // dialog's whole life.
        DbConnector dbConnector = DbConnector.getHelper(context);
        db =  dbConnector.getWritableDatabase();

        toolbar = (Toolbar) findViewById(R.id.toolbar_id);
        final TextView btnFecharChamado = (TextView)findViewById(R.id.btnFecharChamadoEmAberto);
        btnChamadoAtualizacao = (TextView)findViewById(R.id.btnChamadoAtualizacao);
        setCancelable(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());
        mideMexUtils = new MideMexUtils(getContext());
        if(mideMexUtils.getFiliaisRadiosSincronizadas().size()>1) {stConBase = true;}
        cdFilialAtual=prefs.getString("prefCdFilialAtual","");
        nrFonte = prefs.getString("prefFontSizeKey","1");
        // With the default of 20 and no stored preference, the preference lookup returns "20" and
        // the interval stays 20.
        nrTimerReq = Integer.parseInt(prefs.getString("prefTimerQruQrvKey", Integer.toString(nrTimerReq)));
        String strTimer = Integer.toString(nrTimerReq);
        // Only the title for the matching type is formatted. Any type other than "PROG" falls
        // through to the open-calls title with the refresh seconds inserted, e.g. 20.
        String tituloEmAberto = (tpChamado.equals("PD")?String.format(context.getResources().getString(R.string.textServicoEmAbertoAtuXXSegs), strTimer):"");
        String tituloProg = (tpChamado.equals("PROG")?String.format(context.getResources().getString(R.string.textServicoProgAtuXXSegs), strTimer):"");
        setTitle((tpChamado.equals("PROG")?tituloProg:tituloEmAberto));

		//Trata botao voltar
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    close();
					return true;
				}
				return false;
			}
		});
		mHandler = new Handler(Looper.getMainLooper());
		lv = (ListView) findViewById(R.id.lstChamadoEmAberto);
		lv.setVisibility(View.VISIBLE);
		// A missing XML extra becomes "". Empty means "fetch from the server once bound"; a
		// payload is shown first and no request is posted on bind.
		XML=intent.getStringExtra("XML");
		XML=XML == null?"":intent.getStringExtra("XML");
		try
		{
			// Rows from a previous opening are wiped so they cannot be merged with the new
			// replies. A failure is only logged.
			db.delete("TbChamadoEmAberto", null, null);
		}
		catch(Exception e)
		{
			Log.e("ChamadoEmAberto", e.getMessage());
		}
        // Tapping a call pauses the countdown first, so a refresh cannot rebuild the lists and
        // shift positions while the confirmation is open.
        lv.setOnItemClickListener((parent, view, position, id) -> {
            nrIndex = position;
            ControleTempo("Parar");
            // The four values are read at the same index, which holds only while the parallel
            // lists stay aligned with the adapter.
            String clienteSelecionado = chatList.get(nrIndex);
            String idChamado = chatIds.get(nrIndex);
            String jid = chatJIDs.get(nrIndex);
            String cdFilial = chatFiliais.get(nrIndex);
            String cdPais = prefsHelperDB.getPreference(cdFilialAtual, "prefCdPais", "");
            String msgConfirmaAceite = String.format(getContext().getString(R.string.textConfirmaAceitePara), clienteSelecionado);
            String msgConfirmaAceiteProgramada = String.format(getContext().getResources().getString(R.string.textConfirmaAceiteProgramadaPara), clienteSelecionado);
            // For country code "351", fixed wording replaces both resource strings.
            if (cdPais.equals("351")) {
                msgConfirmaAceite = "Confirma a candidatura para:\n" + clienteSelecionado;
                msgConfirmaAceiteProgramada = "Confirma a candidatura para:\n" + clienteSelecionado;
            }
            String msg = (tpChamado.equals("PROG") ? msgConfirmaAceiteProgramada : msgConfirmaAceite);
            // "No" passes "" to ControleTempo, which keeps the current label. After the pause that
            // label is "Iniciar", so the else branch runs and the countdown restarts.
            View.OnClickListener onClickBCANao = v -> {
                ControleTempo("");
                dialogBCA.dismiss();
            };
            View.OnClickListener onClickBCASim = v -> {
                try {
                    // The position message is sent only when the JID is longer than five
                    // characters. A failure is swallowed so the acceptance still goes out.
                    if (jid.length() > 5) {
                        service.enviaPosicaoClienteTD(cdFilial, jid, "279");
                    }
                } catch (Exception e) {
                }
                confirmaChamado(idChamado, nrIndex, cdFilial);
                dialogBCA.dismiss();
            };
            // Only one confirmation is kept on screen; a stale one from an earlier tap is
            // dismissed before the new one is built.
            if (dialogBCA != null && dialogBCA.isShowing()) dialogBCA.dismiss();
            dialogBCA = Alertas.gerarTaxiPergunta(getContext(), msg, onClickBCASim, onClickBCANao);
            dialogBCA.setTitle(getContext().getString(R.string.textAtencao));
            dialogBCA.show();
        });

        btnFecharChamado.setOnClickListener(v -> {
            try
            {
                close();
            }
            catch(Throwable e)
            {
                Log.e("ChamadoEmAberto", e.getMessage());
            }});

        // Each tap toggles the countdown through ControleTempo("") between paused and running.
        btnChamadoAtualizacao.setOnClickListener(v -> {
            try
            {
                ControleTempo("");
            }
            catch(Throwable e)
            {
                Log.e("ChamadoEmAberto", e.getMessage());
            }});

        Intent it;
        it = new Intent(context, MideMexConnectionService.class);

        // The field is always null at this point, so a new connection is always created.
        if(callConnectService==null)
        {
            callConnectService = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName className, IBinder myService)
                {
                    service = ConnectionServiceCall.Stub.asInterface(myService);
                    // The first request is posted only when no initial payload was given.
                    // Otherwise the first request waits for timerOut or timerCA to expire.
                    if(XML.isEmpty()) mHandler.post(reqChamado);

                }
                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    // Clearing the reference makes reqChamado skip sending until the service binds
                    // again.
                    service=null;
                }
            };
        }

        IntentFilter intentFilter;
        // Scheduled and open calls listen for different actions, so one dialog handles only one
        // kind of reply.
        if(tpChamado.equals("PROG"))
        {
            // The receiver hands the payload to a new thread, because that thread may sleep while
            // waiting for ctrSendRec and must not block the main thread.
            csr = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    System.out.println(">>>>>>>>>>>>>>>>>>>> Chamado Programado");
                    String XML = intent.getStringExtra("xml");
                    new Thread(new Runnable() {
                        private String xml;
                        // init stores the payload in the anonymous Runnable and returns it, so the
                        // outer XML variable can be passed to the inner class without being
                        // captured.
                        public Runnable init(String xml) {this.xml = xml;return this;}

                        @Override
                        public void run() {
                            // Polls every 500 ms until the previous payload has been released; an
                            // interruption ends the wait early and is ignored.
                            try{while(!ctrSendRec){Thread.sleep(500);}}catch(Exception e) {}
                            ctrSendRec=false;
                            // trataXML touches views, the database and the list fields, so it runs
                            // on the main thread. The finally block releases the gate even when
                            // parsing throws.
                            mHandler.post(new Runnable() {
                                String xml;
                                @Override
                                public void run() {
                                    try {
                                        trataXML(xml);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }finally
                                    {
                                        ctrSendRec=true;
                                    }
                                }
                                public Runnable init(String xml) {this.xml = xml;return this;}
                            }.init(xml));
                        }
                    }.init(XML)).start();
                }
            };
            intentFilter = new IntentFilter();
            intentFilter.setPriority(10);
            intentFilter.addAction("br.com.midemex.CHAMADO_PROGRAMADO");
        }
        else
        {
            // Same hand-off as the scheduled receiver, for open-call replies.
            csr = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    System.out.println(">>>>>>>>>>>>>>>>>>>> Chamado em Aberto");
                    String XML = intent.getStringExtra("xml");
                    new Thread(new Runnable() {
                        private String xml;
                        public Runnable init(String xml) {this.xml = xml;return this;}

                        @Override
                        public void run() {
                            try{while(!ctrSendRec){Thread.sleep(500);}}catch(Exception e) {}
                            ctrSendRec=false;
                            mHandler.post(new Runnable() {
                                String xml;

                                @Override
                                public void run() {
                                    try {
                                        trataXML(xml);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }finally
                                    {
                                        ctrSendRec=true;
                                    }
                                }
                                public Runnable init(String xml) {this.xml = xml;return this;}
                            }.init(xml));

                        }
                    }.init(XML)).start();

                }
            };
            intentFilter = new IntentFilter();
            intentFilter.setPriority(10);
            intentFilter.addAction("br.com.midemex.CHAMADO_EM_ABERTO");
        }

        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected then fills service.
        context.bindService(it,callConnectService, Context.BIND_AUTO_CREATE);

        LocalBroadcastManager.getInstance(context).registerReceiver(csr,intentFilter);
        // The reply timeout starts at once and the button is disabled with the wait text. With no
        // reply after nrTimerReq+20 seconds (40 with the default), reqChamado is posted again.
        enableTimerOut();
        ctrSender=false;
        btnChamadoAtualizacao.setText(getContext().getResources().getString(R.string.textChaEmAbertoAguarde));
        btnChamadoAtualizacao.setEnabled(false);

        // trataXML closes the dialog when it is not showing, and it is not yet shown while the
        // constructor runs, so the initial payload is handled 800 ms later on the main thread.
        if(!XML.isEmpty())
        {
            new Thread(){
                @Override
                public void run() {
                    try{
                        Thread.sleep(800);
                        mHandler.post(() -> trataXML(XML)); // on the UI thread, as the receivers do
                    } catch(Exception e){Log.e("ChamadoEmAberto",e.getMessage());}
                }
            }.start();
        }

        // With a PA filter, the toolbar is shown and the title gets the PA code from TbPA.
        if(paSelecionado!=null && !paSelecionado.isEmpty()) {
            toolbar.setVisibility(View.VISIBLE);
            montarTituloComPaSelecionado();
        }

        // Above API 34, the system bar insets become the layout's top and bottom padding, and the
        // start and end padding are kept.
        if(Build.VERSION.SDK_INT > 34) {
            final View layoutMain = findViewById(R.id.layoutMain);
            ViewCompat.setOnApplyWindowInsetsListener(layoutMain, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPaddingRelative(layoutMain.getPaddingStart(), systemBars.top, layoutMain.getPaddingEnd(), systemBars.bottom);
                return insets;
            });
        }
    }

    /**
     * Mirrors every title change onto the toolbar. The null check covers calls made before the
     * toolbar is looked up.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (toolbar != null) {
            toolbar.setTitle(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * "Parar" forces a pause, and "" toggles based on the current label. Trace: running ("Parar")
     * and tapped → timer cancelled, red, label "Iniciar"; tapped again → green, label "Parar",
     * timer restarted.
     */
    private void ControleTempo(String status)
	{
        dsCtrTimer = (status.equals("")?dsCtrTimer:status);
        if(dsCtrTimer.equals("Parar"))
        {
            btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_red);
            disableTimer();
            dsCtrTimer = "Iniciar";
            // The paused state is shown through reqCount, which reads the new "Iniciar" label and
            // paints the button red.
            mHandler.post(reqCount);
        }
        else
        {
            btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_green);
            dsCtrTimer = "Parar";
            enableTimer();
        }
	}

	/**
	 * Paints the button green while running and red while paused, and shows the count with the
	 * label. For example, 7 seconds into a running countdown gives "7 - Parar".
	 */
	private final Runnable reqCount = new Runnable() {
	    @Override
	    public void run() {
    		if(dsCtrTimer.equals("Parar"))btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_green);
    		if(!dsCtrTimer.equals("Parar"))btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_red);
			btnChamadoAtualizacao.setText(nrCtrReq+" - "+dsCtrTimer);
	}};

	/**
	 * Shown while waiting for a reply: yellow, with the seconds waited and the wait text.
	 */
	private final Runnable reqCountOut = new Runnable() {
	    @Override
	    public void run() {
    		btnChamadoAtualizacao.setBackgroundResource(R.drawable.button_yellow);
			btnChamadoAtualizacao.setText(nrCtrOut+" - "+getContext().getResources().getString(R.string.textChaEmAbertoAguarde));
	}};

	// Solicita a lista de chamados a todas as filiais sincronizadas
	private Runnable reqChamado = new Runnable() {
	    @Override
	    public void run() {
	        // The status code depends on tpChamado, and the message carries the placeholder tags
	        // exactly as written. It is sent to each synchronized branch unchanged.
	        String msgRequisicao = "<msg><ref>@ref@</ref><st>"+(tpChamado.equals("PROG")?"155":"30")+"</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>@lat@</c><c>@lng@</c></msg>";
	        try
	        {
	            // Nothing is sent while unbound or after the dialog stops showing, so a late timer
	            // tick is harmless.
	            if(service!=null && chaEm.isShowing())
	            {
	                List<String> filiais = mideMexUtils.getFiliaisRadiosSincronizadas();
	                for (int i = 0; i < filiais.size(); i++) {
	                    String cdFilial = filiais.get(i);
	                    service.sendMessageServerFilial(cdFilial, msgRequisicao);
	                }
	                // Sending starts the reply timeout and marks the request outstanding until
	                // TrataXMLFase2 runs.
	                enableTimerOut();
	                ctrSender=false;
	                btnChamadoAtualizacao.setText("Aguarde...");
	                btnChamadoAtualizacao.setEnabled(false);
	            }
	        }
	        catch(RemoteException e)
	        {
	            // Only a RemoteException is caught; other exceptions from this Runnable propagate
	            // on the main thread.
	            Log.e("ChamadoEmAberto", "622: "+e.getMessage());
	        }
	}};

	/**
	 * Nulling the field lets enableTimer create a fresh Timer. With no timer, the cancel throws
	 * inside the try and is ignored.
	 */
	public void disableTimer() {
        System.out.println("Timer Desaativadoooooooooooooo");
        try{timerCA.cancel();timerCA = null;}catch(Exception e){}
    }

    /**
     * Same pattern for the reply timeout, so enableTimerOut can schedule it again.
     */
    public void disableTimerOut() {
        System.out.println("Timer Desaativadoooooooooooooo");
        try{timerOut.cancel();timerOut = null;}catch(Exception e){}
    }

    /**
     * A new Timer is created only when none exists, so repeated calls from the constructor,
     * reqChamado and trataXML never stack timers.
     */
    public void enableTimerOut() {
        if (timerOut == null) {
            System.out.println("Timer Ativadoooooooooooooo");
            timerOut = new Timer();
            timerOut.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread once a second, with the first tick at once. With
                    // nrTimerReq 20, the tick that finds 40 cancels the timer, resets the count
                    // and posts a new request. Every earlier tick increments the count and posts
                    // reqCountOut.
                    if(nrCtrOut==nrTimerReq+20)
                    {
                        disableTimerOut();
                        mHandler.post(reqChamado);
                        nrCtrOut=0;
                        return;
                    }
                    nrCtrOut++;
                    mHandler.post(reqCountOut);

                }
            }, 0, 1000);
        }
	}

    /**
     * Starts the refresh countdown only while showing and when no countdown exists. Trace with
     * nrTimerReq 20: the first tick moves 0 to 1, and the tick that finds 20, about 20 seconds
     * later, stops the timer, resets to 0 and posts reqChamado.
     */
    public void enableTimer() {
        if(chaEm.isShowing())
		{
			if (timerCA == null) {
				System.out.println("Timer Ativadoooooooooooooo");
				timerCA = new Timer();
				timerCA.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						if(nrCtrReq==nrTimerReq)
						{
							disableTimer();
							nrCtrReq=0;
                            mHandler.post(reqChamado);
							return;
						}
						nrCtrReq++;
						mHandler.post(reqCount);

					}
				}, 0, 1000);
			}
		}
	}

    /**
     * Leaving the screen closes the dialog through the same cleanup path as the back key.
     */
    @Override
    public void onStop()
    {
        close();
    }

    /**
     * Timers are stopped before unbinding so no tick can post reqChamado against a released
     * service. dismiss is in finally so the dialog goes away even if cleanup throws.
     */
    private void close()
    {
        try {
            disableTimer();
            disableTimerOut();
            unbindFromService();
        } catch (Exception e) {
            Log.e(DEBUG_TAG, e.getMessage());
        } finally {
            try {finalize();} catch (Throwable e) {e.printStackTrace();}
            dismiss();
        }
    }

    /**
     * Merges one reply into TbChamadoEmAberto for the branch it names, then either asks the web
     * service for missing distances or goes straight to TrataXMLFase2. A reply that arrives after
     * the dialog stopped showing closes the dialog instead.
     */
    public void trataXML(String XML)
    {
        if(chaEm.isShowing())
        {
            if(ctrSender)
            {
                enableTimerOut();
                ctrSender=false;
                nrCtrReq=0;
            }
            if(ctrSender) return;

            try
            {
                ContentValues cd = new ContentValues();
                Element dados = Utils.textToXML(XML);
                int totQrvriginal = dados.getElementsByTagName("c").getLength();
                // The branch comes from the first cf element when present; otherwise it falls back
                // to the current-branch preference, defaulting to "0".
                String cdFilial = prefs.getString("prefCdFilialAtual","0");
                if(dados.getElementsByTagName("cf").item(0)!=null)
                {
                    cdFilial = dados.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
                }

                String cdPais = "";
                // The value read here is the branch's prefDsSiglaFilial preference, used only as
                // the prefix when stConBase is set.
                cdPais = prefsHelperDB.getPreference(cdFilial, "prefDsSiglaFilial", "");

                stNovoRegistro = false;
                String latlng = "";
                // On RemoteException latlng stays "", so the split below yields one element and
                // the previous position is kept.
                try {latlng = service.GetLatLngAtual();} catch (RemoteException e) {e.printStackTrace();}
                try
                {
                    // Expects "lat,lng". Each part is rounded with DecimalFormat("#.0000"), e.g.
                    // "-23.550520" becomes -23.5505, using the default locale's decimal separator.
                    String geo[] = latlng.split("\\,");
                    if(geo.length>1)
                    {
                        nrLatMoto = geo[0];
                        nrLngMoto = geo[1];
                        float nrLatitude = Float.parseFloat(nrLatMoto);
                        float nrLogitude = Float.parseFloat(nrLngMoto);
                        DecimalFormat formato = new DecimalFormat("#.0000");
                        nrLatMoto = formato.format(nrLatitude);
                        nrLngMoto = formato.format(nrLogitude);
                    }
                }
                catch(Exception e)
                {
                    Log.e(DEBUG_TAG, "580: "+e.getMessage());
                }

                // totQrv numbers the calls that still need a distance. That number is stored as
                // nrOrdem so that row i of the web-service reply updates the right call.
                int totQrv=0;
                StringBuilder sbLatLng = new StringBuilder();

                // nrCtr: 0 = registro anterior, 1 = registro anterior recebido de novo, 2 = registro atual
                try
                {
                    // Marking: all rows of this branch drop to 0, each call seen again raises its
                    // old row to 1, and its fresh row is inserted at 2. TrataXMLFase2 keeps only
                    // rows at 2, so calls missing from the reply disappear.
                    cd.put("nrCtr", "0");
                    db.update("TbChamadoEmAberto", cd, "cdFilial = ?", new String[]{cdFilial});
                    cd.clear();
                    NodeList  clientesEmLinha = dados.getElementsByTagName("c");
                    totQrvriginal=clientesEmLinha!=null?clientesEmLinha.getLength():0;
                    if(totQrvriginal>0)
                    {
                        for (int i = 0; i < clientesEmLinha.getLength(); i++) {
                            String cliente[];
                            String cdChamado;
                            String dsChamado;
                            String dsJID;
                            String dsLatLng;
                            String vlDistancia;
                            String cdPA;
                            String stProgramada;
                            // Fields are pipe-separated: id, description, JID, lat/lng, distance,
                            // PA and programmed flag. Missing trailing fields default to "", and
                            // the flag defaults to "0". A call with fewer than two fields throws
                            // out of the loop, so later calls in the same reply are skipped while
                            // earlier ones stay inserted.
                            cliente = clientesEmLinha.item(i).getChildNodes().item(0).getNodeValue().split("\\|");
                            cdChamado = cliente[0];
                            dsChamado = cliente[1];

                            if(stConBase) dsChamado = cdPais+" - "+dsChamado;

                            dsJID = cliente.length>2?cliente[2]:"";
                            dsLatLng = cliente.length>3?cliente[3]:"";
                            vlDistancia = cliente.length>4?cliente[4]:"";
                            cdPA = cliente.length>5?cliente[5]:"";
                            stProgramada = cliente.length>6?cliente[6]:"0";
                            // The description needs a distance only when the call has coordinates
                            // and its text still holds the @nrDistanciaOrigem@ placeholder.
                            boolean stDistanciaInit = (!dsLatLng.equals("") && dsChamado.contains("@nrDistanciaOrigem@"));
                            // Looks for an older row of the same call and branch, newest first.
                            // The nrCtr!=2 condition keeps rows just inserted for this reply out
                            // of the lookup.
                            Cursor registro = db.query("TbChamadoEmAberto", new String []{"vlDistancia"},
                                    "cdChamado=?"+" and nrCtr!=2 and "+"cdFilial=?",new String[]{cdChamado, cdFilial},null,null,"id desc");
                            registro.moveToFirst();
                            if(registro.getCount()>0)
                            {
                                // A stored distance is reused only when the rounded position
                                // equals the one from the previous reply. After any move, the
                                // distance from the reply, possibly empty, is used instead.
                                if(stDistanciaInit&&(nrLatMoto.equals(nrLatMotoUltima)&&nrLngMoto.equals(nrLngMotoUltima)))
                                {
                                    vlDistancia = registro.getString(0);
                                    vlDistancia = vlDistancia!=null?vlDistancia:"";
                                }
                                // Raising the old row to 1 records that the call is still present;
                                // the row itself is deleted in TrataXMLFase2.
                                cd.put("nrCtr","1");
                                db.update("TbChamadoEmAberto", cd, "cdChamado=? and nrCtr!=2"+" and "+"cdFilial=?", new String[]{cdChamado, cdFilial});
                                cd.clear();
                            }
                            else
                            {
                                stNovoRegistro =true;
                            }
                            registro.close();

                            cd.put("cdChamado", cdChamado);
                            cd.put("cdFilial", cdFilial);
                            cd.put("dsJIDUsuario", dsJID);
                            cd.put("dsLatLng", dsLatLng);
                            cd.put("nrCtr", "2");
                            cd.put("vlDistancia", vlDistancia);
                            cd.put("cdPAOrigem", cdPA);
                            cd.put("stProgramada", stProgramada);
                            // With a known distance, the placeholder is replaced now. Otherwise
                            // the destination is queued. Example: A known, B and C unknown → B
                            // gets nrOrdem 0, C gets nrOrdem 1, and sbLatLng is "latlngB|latlngC".
                            if(stDistanciaInit)
                            {
                                if(!vlDistancia.equals(""))
                                {
                                    dsChamado = dsChamado.replace("@nrDistanciaOrigem@",vlDistancia);
                                }
                                else if(!dsLatLng.equals(""))
                                {
                                    cd.put("nrOrdem", totQrv);
                                    sbLatLng.append((sbLatLng.toString().equals("")?"":"|"));
                                    sbLatLng.append(dsLatLng);
                                    totQrv++;
                                }
                            }
                            cd.put("dsChamado", dsChamado);
                            db.insert("TbChamadoEmAberto", null, cd);
                            cd.clear();

                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // When any destination is queued, distances are fetched asynchronously and
                // TrataXMLFase2 runs from receiverGet1OrigemXDestino. cdFilialDistancia keeps the
                // branch for a failed reply. The endpoint is built from a base service address by
                // swapping its file name and appending the method name.
                if(!sbLatLng.toString().equals(""))
                {
                    cdFilialDistancia = cdFilial;
                    new Get1OrigemXDestino().execute("https://apipda.example/WsServico/ws.asmx".toLowerCase().replace("ws.asmx", "wsrepositorio.asmx")+"/Get1OrigemXDestino",cdFilial,nrLatMoto,nrLngMoto,sbLatLng.toString());
                }
                else
                {
                    TrataXMLFase2(true, cdFilial);
                }
            }
            catch(Exception err)
            {
                err.printStackTrace();
            }
        }
        else
        {
            close();
        }

        // The position is remembered even when the reply was dropped, so the next reply compares
        // against it.
        nrLatMotoUltima = nrLatMoto;
        nrLngMotoUltima = nrLngMoto;

    }

    /**
     * Any row still at 0 means a call vanished, which forces a rebuild. Every caller in this class
     * passes true anyway. The query afterwards reads all branches, so the list merges the calls of
     * every branch that has replied.
     */
    public void TrataXMLFase2(boolean stAltera, String cdFilial)
    {
        Cursor CursorAlteraInsere = db.query("TbChamadoEmAberto", new String []{"cdChamado"},"nrCtr=0"+" and "+"cdFilial=?",new String[]{cdFilial},null,null,null);
        stAltera = (CursorAlteraInsere.getCount()>0?true:stAltera);
        CursorAlteraInsere.close();
        //Deletar registros nao utilizados
        db.delete("TbChamadoEmAberto", "nrCtr!=2 and cdFilial=?", new String[]{cdFilial});
        String where  = null;
        String[] whereArgs = null;
        // A PA filter restricts the list to calls whose cdPAOrigem matches and always forces a
        // rebuild.
        if(paSelecionado!=null && !paSelecionado.equals("")) {
            where = "cdPAOrigem = ?";
            whereArgs = new String[]{paSelecionado};
            stAltera = true;
        }
        // Sorted by distance as a number after turning a comma into a dot, e.g. "2,345" sorts as
        // 2.345. An empty distance casts to 0.0 in SQLite and sorts first.
        Cursor registros = db.query("TbChamadoEmAberto",
                new String []{"cdChamado,dsChamado,dsJIDUsuario,cdFilial"},where,whereArgs,null,null,"cast(replace(vlDistancia, ',', '.') as real) asc");
        chatList.clear();
        chatJIDs.clear();
        chatFiliais.clear();
        chatIds.clear();
        registros.moveToFirst();
        while (!registros.isAfterLast())
        {
            chatList.add(registros.getString(1));
            chatIds.add(registros.getString(0));
            chatJIDs.add(registros.getString(2));
            chatFiliais.add(registros.getString(3));
            registros.moveToNext();
        }

        registros.close();

        if(stAltera)
        {
            // Each row is rendered as HTML with line breaks turned into <br>. Text size comes from
            // nrFonte: "0"→20, "1"→23, "2"→27, "3"→30 sp, and any other value stays 20.
            adapter = new ArrayAdapter<String>(getContext(), R.layout.lv_chamado_aberto, R.id.tvChamadoEmAberto,chatList)
            {
                @Override
                public View getView(int position, View convertView, ViewGroup parent)
                {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = view.findViewById(R.id.tvChamadoEmAberto);
                    String dsMsg = chatList.get(position).replace("\n", "<br>");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
                    {
                        tv.setText(Html.fromHtml(dsMsg,Html.FROM_HTML_MODE_LEGACY));
                    }
                    else
                    {
                        tv.setText(Html.fromHtml(dsMsg));
                    }
                    float tamanho = 20;

                    switch(nrFonte)
                    {
                        case"0":
                            tamanho = 20;
                            break;
                        case"1":
                            tamanho = 23;
                            break;
                        case"2":
                            tamanho = 27;
                            break;
                        case"3":
                            tamanho = 30;
                            break;
                    }
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanho);
                    return view;
                }

            };
            // The scroll position is saved as the first visible index and its pixel offset, the
            // adapter is swapped, and the position is restored, so a refresh does not jump the
            // list to the top.
            mHandler.post(() -> {
                // salva index e top position
                int index = lv.getFirstVisiblePosition();
                View v = lv.getChildAt(0);
                int top = (v == null) ? 0 : (v.getTop());

                // seta a ListView com novos itens
                lv.setAdapter(adapter);

                // restaura index e position
                lv.setSelectionFromTop(index, top);
            });

        }

        // The notification uses the sound chosen in prefSoundMsgNovoChamadoKey, which may be "".
        if(stNovoRegistro)
        {
            try {
                String SoundMsgNovoChamado = prefs.getString("prefSoundMsgNovoChamadoKey", "");
                service.notificaUsuario(SoundMsgNovoChamado,"idMsgNovoChamado","");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Ends the cycle: the request is marked answered, the reply timeout is stopped and reset,
        // the refresh countdown starts, and the button is enabled again.
        ctrSender=true;
        disableTimerOut();
        nrCtrOut=0;
        enableTimer();
        btnChamadoAtualizacao.setEnabled(true);
    }

    /**
     * Applies the distances from the web service to the rows queued in trataXML, then always ends
     * in TrataXMLFase2 so the list is shown with or without distances.
     */
    public void receiverGet1OrigemXDestino(String resposta)
    {
        String cdFilial = cdFilialDistancia;
        // A failed request (empty reply) still lists the calls, without their distances.
        if (resposta.equals("")) { TrataXMLFase2(true, cdFilial); return; }
        try
        {
            Element dados_Clientes = Utils.textToXML(resposta);
            // The reply's outer element wraps its payload as text, so that text is parsed again as
            // XML.
            dados_Clientes = Utils.textToXML(dados_Clientes.getTextContent());
            // The branch named in the payload replaces the remembered one. If reading it throws,
            // the remembered branch is used in finally.
            cdFilial = dados_Clientes.getElementsByTagName("cdFilial").item(0).getChildNodes().item(0).getNodeValue();
            int linhasClientes = dados_Clientes.getElementsByTagName("row").getLength();
            if(linhasClientes>0)
            {
                for (int i = 0; i < linhasClientes; i++)
                {
                    NodeList colunasClientes = dados_Clientes.getElementsByTagName("row").item(i).getChildNodes();
                    for (int j = 0; j < colunasClientes.getLength(); j++)
                    {
                        if(colunasClientes.item(j).getNodeName().equals("vlDistancia"))
                        {
                            // Each row's distance is divided by 1000 and formatted with "#.000".
                            // For example 2345 gives 2.345, and 500 gives ".500", because the
                            // integer digit is optional.
                            float vlDistancia = Float.parseFloat(colunasClientes.item(j).getTextContent());
                            vlDistancia = vlDistancia/1000;
                            DecimalFormat formato = new DecimalFormat("#.000");
                            String vlDistanciaFormatado = formato.format(vlDistancia);
                            // Row i of the reply updates the row with nrOrdem i, so the service
                            // must return rows in the order the destinations were sent. Both the
                            // distance column and the placeholder in the description are filled.
                            String cmd = "UPDATE TbChamadoEmAberto SET vlDistancia = '"+
                                    vlDistanciaFormatado+
                                    "'"+","+
                                    "dsChamado = replace(dsChamado,'@nrDistanciaOrigem@','"+
                                    vlDistanciaFormatado+
                                    "') where nrCtr=2 and nrOrdem="+String.valueOf(i)+" and cdFilial=?";
                            db.execSQL(cmd, new Object[]{cdFilial});
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e("ChamadoEmAberto",e.getMessage());
        }
        finally
        {
            TrataXMLFase2(true, cdFilial);
        }
    }

    /**
     * Sends the acceptance for one call to its branch. On success the entry is removed from all
     * four lists at the same index, the list is redrawn, a wait message is shown and the dialog
     * closes.
     */
    public void confirmaChamado(String cdChamado, int nrIndex, String cdFilial)
    {
        final String msgConfirmaAceite = "<msg><ref>@ref@</ref><st>"+(tpChamado.equals("PROG")?"156":"32")+"</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"+cdChamado+"</c></msg>";
        try
        {
            service.sendMessageServerFilial(cdFilial,msgConfirmaAceite);
            // Removing by the same index keeps the four lists aligned with each other and with the
            // new adapter.
            chatIds.remove(nrIndex);
            chatList.remove(nrIndex);
            chatJIDs.remove(nrIndex);
            chatFiliais.remove(nrIndex);
            // Picks a plain layout matching the font-size setting. For a value outside "0" to "3",
            // the previous adapter is set again.
            if(nrFonte.equals("0"))adapter=new ArrayAdapter<String>(getContext(),R.layout.lv_chamado_aberto20,R.id.tvChamadoEmAberto20,chatList);
            if(nrFonte.equals("1"))adapter=new ArrayAdapter<String>(getContext(),R.layout.lv_chamado_aberto23,R.id.tvChamadoEmAberto23,chatList);
            if(nrFonte.equals("2"))adapter=new ArrayAdapter<String>(getContext(),R.layout.lv_chamado_aberto27,R.id.tvChamadoEmAberto27,chatList);
            if(nrFonte.equals("3"))adapter=new ArrayAdapter<String>(getContext(),R.layout.lv_chamado_aberto30,R.id.tvChamadoEmAberto30,chatList);
            lv.setAdapter(adapter);
            Toast.makeText(getContext(),getContext().getResources().getString(R.string.textMensagemEnviadaAguardeRetorno), Toast.LENGTH_LONG).show();
            close();
        }
        catch(Exception taxiex)
        {
            // Any failure, including an unbound service, shows the no-longer-available message.
            // The dialog stays open with the countdown still paused until the button is tapped.
            Toast.makeText(getContext(),getContext().getResources().getString(R.string.textServicoNaoEstaMaisDisp), Toast.LENGTH_LONG).show();

        }
    }
    @Override
    public void onClick(View view)
    {
        if (view==okButton) {
            dismiss();
        }
    }

    /**
     * The receiver is unregistered before unbinding. The guard only checks that a connection
     * object exists, which the constructor always creates.
     */
    private void unbindFromService()
    {
        if(callConnectService!=null)
        {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(csr);
            getContext().unbindService(callConnectService);
        }
    }

    /**
     * Parameters, in order: endpoint, branch, origin latitude, origin longitude and the
     * pipe-joined destinations. The result is the raw response text.
     */
    private class Get1OrigemXDestino extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... parametros) {

	  	//Chamada ao WebService
            StringBuilder stringBuilder = new StringBuilder();
            try
            {
                // The body is a single dsXML form field whose XML is appended as is.
                String urlCompleta = parametros[0];
                String urlParameters ="";
                urlParameters+="dsXML=";
                urlParameters+="<data>";
                urlParameters+="<stRota>0</stRota>";
                urlParameters+="<cdTipoCalculoDistancia>1</cdTipoCalculoDistancia>";
                urlParameters+="<cdTipoOrigem>5</cdTipoOrigem>";
                urlParameters+="<cdFilial>"+parametros[1]+"</cdFilial>";
                urlParameters+="<nrLatitudeOrigem>"+parametros[2]+"</nrLatitudeOrigem>";
                urlParameters+="<nrLongitudeOrigem>"+parametros[3]+"</nrLongitudeOrigem>";
                urlParameters+="<dsLatLngDestino>";
                urlParameters+=parametros[4];
                urlParameters+="</dsLatLngDestino>";
                urlParameters+="</data>";
                // Content-Length is the UTF-8 byte count, so it stays correct when the text holds
                // non-ASCII characters.
                byte[] postData = urlParameters.getBytes(Charset.forName("UTF-8"));
                int postDataLength = postData.length;

                HttpURLConnection urlConnection;
                URL url = new URL(urlCompleta);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("charset", "utf-8");
                urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                urlConnection.setDoOutput(false);
                // Six-second connect and read timeouts bound how long the list waits for
                // distances.
                urlConnection.setConnectTimeout(6000);
                urlConnection.setReadTimeout(6000);
                // The body is written and the stream closed before connect and the response read.
                try( DataOutputStream wr = new DataOutputStream( urlConnection.getOutputStream())) {wr.write( postData );}
                urlConnection.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;

                // Each line is kept with a trailing newline, so the response keeps its line
                // structure.
                while((inputLine = reader.readLine()) != null)
                {
                    stringBuilder.append(inputLine+"\n");
                }
            }
            catch (Exception e)
            {
                System.out.println(e.getMessage());
            }
            return stringBuilder.toString();

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * The result is handed to receiverGet1OrigemXDestino through mHandler. Exceptions it
         * throws are swallowed, so the AsyncTask never fails from them.
         */
        @Override
        protected void onPostExecute(String retorno) {
            //Executado na thread de UI
            ChamadoEmAberto tdMain = chaEm;
            try
            {

                tdMain.mHandler.post(new Runnable() {
                    String resposta;
                    @Override
                    public void run() {
                        try
                        {
                            tdMain.receiverGet1OrigemXDestino(resposta);
                        }
                        catch(Exception e)
                        {
                        }
                    }
                    public Runnable init(String resposta) {this.resposta = resposta;return this;}
                }.init(retorno));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

    }

    /**
     * Looks up the selected PA's code for the current branch in TbPA. With a row, the title
     * becomes "[label] code", the label depending on tpChamado; with no row the title is left
     * unchanged.
     */
    void montarTituloComPaSelecionado() {
        Cursor cur = db.query("TbPA",
                new String []{"dsCodigo"},
                "cdPA=? and cdFilial=?"
                ,new String[]{paSelecionado, cdFilialAtual},null,null,null);
        if(cur.getCount()>0) {
            cur.moveToFirst();
            String dsCodigo = cur.getString(0);
            setTitle(String.format("[%s] %s", getContext().getString((tpChamado.equals("PROG"))?R.string.colProg:R.string.colQrv), dsCodigo));
        }
        cur.close();
    }
}
