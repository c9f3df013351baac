/*
 * Builds and runs a modal question dialog from an XML event that FilaEventoXml returns for the
 * intent's "dataId". The constructor reads the first <c> element for the id, status code and
 * optional countdown settings. It then turns each later <c> element into text, buttons, radio
 * options, check boxes, text inputs, a web page or a sound alert. It also binds to
 * MideMexConnectionService, may store the collected texts in TbMensagem, and starts a one-second
 * countdown whose expiry sends an empty reply. Answers leave through EnviaEnquete,
 * EnviaRespostaQSO or RespostaEnquete, which either send XML through the bound service or queue a
 * new event and broadcast its id locally.
 */
package br.com.midemex.dialog;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.FilaEventoXml;
import br.com.midemex.util.Utils;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.w3c.dom.Element;

/**
 * Extends the builder rather than the dialog, so every view and button is set during construction.
 * The caller then creates and shows the AlertDialog and passes it back through setAlert.
 */
public abstract class Enquete extends AlertDialog.Builder implements android.content.DialogInterface.OnClickListener {

	final String DEBUG_TAG = "ENQUETE";
        
	/**
	 * Created by the first type-3 element so that all radio options share one group. It stays null
	 * when there are none, and EnviaEnquete reads it only for type-3 elements.
	 */
	RadioGroup rg = null;
	LinearLayout container;
	RelativeLayout containerWebview;
	WebView webView;
	CircularProgressIndicator progressWebview;
	/**
	 * Text size for the created views, picked in the constructor from prefFontSizeKey as 20, 23,
	 * 27 or 30.
	 */
	int nrWidth = 0;
        /**
         * Set when the first <c> has a fourth field equal to "1". While it is true, tapping the
         * countdown button neither pauses nor resumes the countdown.
         */
        private boolean stParaTimer = false;
        /**
         * Non-null only while a countdown runs. Each tick compares its own Timer with this field,
         * so replacing or clearing the field makes ticks already queued return without effect.
         */
        private Timer timerEnquete = null;
	/**
	 * Event date, reformatted to dd/MM/yyyy HH:mm:ss when parsing succeeds. It is reused in the
	 * TbMensagem row and in the XML built by RespostaEnquete and EnviaRespostaQSO.
	 */
	String dt;
	/**
	 * Raw event XML, kept so EnviaEnquete can parse the element list again and match view ids to
	 * element positions.
	 */
	String xml;
	/**
	 * First field of the first <c>, sent back in every reply the dialog produces.
	 */
	String nrID;
	AlertDialog alert;
	Enquete enquete;
	Vibrator vibrator;
	
        /**
         * Replaced by a fresh instance in doParaNotifica after each release, because setDataSource
         * only works on a player that has not yet been given a source.
         */
        private MediaPlayer mediaPlayer = new MediaPlayer();
        private final SharedPreferences prefs;
	private final SharedPreferencesHelper prefsHelperDB;
	private final SharedPreferencesHelper prefsHelper;
	/**
	 * Bound to the looper of the thread that runs the constructor. Countdown ticks, the timer
	 * toggle and the delayed sound stop all run through it, so they touch the views on that one
	 * thread.
	 */
	private final Handler mHandler;
	private final Context context;
	private final Intent aimConServ;
	
	/**
	 * Null until onServiceConnected runs and again after a disconnect. The send methods catch the
	 * NullPointerException that a call on null raises.
	 */
	private ConnectionServiceCall service;
        private ServiceConnection callConnectService = null;
	
	/**
	 * Second field of the first <c>, echoed in replies. The values "24" and "226" change what
	 * EnviaEnquete and EnviaRespostaQSO send.
	 */
	public String cdStatusRet;
	public String cdTipoMSG = "1";//1 = NORMAL, 2 = HTML
	String dsSiglaFilialMsg;
	String cdFilialMsg;

	/**
	 * Seconds left on the countdown. A value of 0 means no countdown button and no timer.
	 */
	int nrTimer = 0;
	TextView btTimer;
	String dsTitulo = "";
	/**
	 * Overwritten for every element in the constructor loop, so after construction it holds the
	 * text of the last element. RespostaEnquete, EnviaRespostaQSO and the status-24 reply use that
	 * last text.
	 */
	String dsTexto = "";
	
	/**
	 * The reads of dt, of the first c element and of its first two '|' fields are unguarded.
	 * Missing elements or fewer fields throw here.
	 */
	public Enquete(Context context,Intent intent) {
        	  super(context);
        	  this.context = context;                 	  
                  this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		  this.prefsHelperDB = new SharedPreferencesHelper(DbSharedPreference.getHelper(context).getWritableDatabase());                  
		  this.prefsHelper = new SharedPreferencesHelper(this.prefs);
		  this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		  this.aimConServ = new Intent(context, MideMexConnectionService.class);
		  setCancelable(false); //disable the back button
		  this.mHandler = new Handler();   		  
		  String id = intent.getStringExtra("dataId");		  
		  // The dataId extra names an event already placed in FilaEventoXml. RespostaEnquete and
		  // EnviaRespostaQSO use the same queue-and-id mechanism to hand their own events on.
		  xml = FilaEventoXml.getInstance().ler(id).getXml();
     	  	  Element rootXML = null;
		  rootXML = Utils.textToXML(xml);
		  // Maps prefFontSizeKey to a text size: "0" gives 20, "2" gives 27, "3" gives 30, and "1"
		  // or any other value keeps 23.
		  String nrSize = prefs.getString("prefFontSizeKey", "1");
		  nrWidth = 23;
		  if (nrSize.equals("0")) {//pequeno
		  	nrWidth = 20;
	          }
	          if (nrSize.equals("2")){    		
	        	nrWidth = 27;
	          }
	          if (nrSize.equals("3")){    		
        		nrWidth = 30;
          	  }
	          dt = rootXML.getElementsByTagName("dt").item(0).getChildNodes().item(0).getNodeValue();
	          // The filial code comes from the cf element when present, otherwise from
	          // prefCdFilialAtual. It selects the per-filial preferences read through
	          // prefsHelperDB and the target filial used by EnviaEnquete.
	          if (rootXML.getElementsByTagName("cf").item(0) != null) {
			cdFilialMsg = rootXML.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
		  } else {
			cdFilialMsg = prefs.getString("prefCdFilialAtual", "0");
		  }
		  dsSiglaFilialMsg = prefsHelperDB.getPreference(cdFilialMsg,"prefDsSiglaFilial", "");
		  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          	  SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            	  try {			
			 // On a ParseException, dt keeps its raw text and only the error is logged.
			 Date d = simpleDateFormat.parse(dt);
	              	 dt = simpleDateFormat2.format(d);
		  } catch (ParseException e) {			
			Log.e(DEBUG_TAG, e.getMessage());
		  }
                  // An empty sigla leaves the title as the date alone; otherwise the title becomes
                  // the sigla in parentheses, a space, then the date.
                  if (!dsSiglaFilialMsg.equals("")){
			  dsTitulo = "(" + dsSiglaFilialMsg + ") ";
		  }		  
                  dsTitulo = dsTitulo + dt;
		  setTitle(dsTitulo);
		  enquete = this;
		  LayoutInflater factory = LayoutInflater.from(context);    		  
        	  View v = factory.inflate(R.layout.taxi_pergunta_dialog, null);        	                                     
	          container = (LinearLayout) v.findViewById(R.id.llQuestionario);
	          containerWebview = (RelativeLayout) v.findViewById(R.id.rlWebview);
	          webView = (WebView) v.findViewById(R.id.webview);
	          progressWebview = (CircularProgressIndicator) v.findViewById(R.id.progressWebview);
	          // Storing the message in TbMensagem is on by default. A db element turns it off with
	          // any value other than "1".
	          String stDB = "1";
	          if (rootXML.getElementsByTagName("db").getLength() > 0) {
			stDB = rootXML.getElementsByTagName("db").item(0).getChildNodes().item(0).getNodeValue();
		  }
                  // The first c holds header fields split on '|': id, status, then optional
                  // countdown seconds, a pause-lock flag and a modal type. Example: "77|5|90|1|2"
                  // gives nrID 77, cdStatusRet 5, nrTimer 90, stParaTimer true and nrTipoModal 2.
                  String[] dscChamado = rootXML.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue().split("\\|");	
		  nrID = dscChamado[0];
                  cdStatusRet = dscChamado[1];                  	
		  // == mostra botao de timer
		  if (dscChamado.length > 2) {
			// A non-numeric third field throws NumberFormatException here. A positive count adds a
			// yellow button; its taps toggle the countdown through doTimerAcao unless stParaTimer
			// is set by the time of the tap.
			nrTimer = Integer.parseInt(dscChamado[2]); 
			if (nrTimer > 0) {
                          btTimer = new Button(context);
                          btTimer.setText("");
                          btTimer.setTextSize(nrWidth);
		          btTimer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		          btTimer.setBackgroundResource(R.drawable.button_yellow);		    
                          btTimer.setOnClickListener(clickedView -> {
					if (!stParaTimer) {
					    mHandler.post(doTimerAcao);
					}    	
		           });
		           container.addView(btTimer); 
		        }				                   
	 	  }
		  int nrTipoModal = 0;
		  if (dscChamado.length > 3) { 		
			// Parsing the same field again leaves nrTimer unchanged. This branch only adds the
			// pause-lock flag from the fourth field.
			nrTimer = Integer.parseInt(dscChamado[2]);
			stParaTimer = dscChamado[3].equals("1");
		  }                  
		  if (dscChamado.length > 4) { 		
			nrTipoModal = Integer.parseInt(dscChamado[4]);
		  }
		  int nrPergunta;    				  	
                  int nrQTDQuest = rootXML.getElementsByTagName("c").getLength();
                  boolean stSemBotao = true;
                  containerWebview.setVisibility(View.GONE);
                  int count_outros = 0;
                  boolean stNotifica = true;
                  String comandoNotifica = "";
                  // Elements after the first form the dialog body. Each is split on '|' as type,
                  // text, input kind, mask flag and preset value. Every input view gets the
                  // element's position i as its id, and EnviaEnquete finds the view again by
                  // walking the same list.
                  for (int i = 1; i < nrQTDQuest; i++) {
                        String[] dscEnquete = rootXML.getElementsByTagName("c").item(i).getChildNodes().item(0).getNodeValue().split("\\|");	    		    	
	    		nrPergunta = Integer.parseInt(dscEnquete[0]);
	    		dsTexto = dscEnquete[1];
                        String opc2 = "";//TIPO DA ENTRADA DE DADOS (TECLADO NUMERICO OU CARACTERES)
                        if (dscEnquete.length > 2){
                        	opc2 = dscEnquete[2];
                        }                        
                        String opc3 = "0";//SE 1 ENTAO TEM QUE ASTERISCAR
                        if (dscEnquete.length > 3){
                        	opc3 = dscEnquete[3];
                        }
                        String prencentualSelecionado = "";
                        if (dscEnquete.length > 4){
                        	prencentualSelecionado = dscEnquete[4];
                        }
                        // Type-9 texts are durations, so they are kept out of the text stored in
                        // TbMensagem.
                        if (nrPergunta != 9) {
	                        comandoNotifica = comandoNotifica + dsTexto + "\n";
                        }
	    		switch (nrPergunta) {	    	
	    			//PERGUNTA
	    			case 1:
		    		  TextView txtEnquete = new TextView(context);
		    		  txtEnquete.setText(Utils.fromHTML(dsTexto));
		    		  // Text containing a link gets LinkMovementMethod so the link can be tapped,
		    		  // and cdTipoMSG switches to "2".
		    		  if (dsTexto.contains("href=")) {
		    		  	   txtEnquete.setMovementMethod(LinkMovementMethod.getInstance());
						   cdTipoMSG = "2";
			          }
		    		  txtEnquete.setTextColor(Color.WHITE);
		    		  txtEnquete.setTextSize(nrWidth);
		    		  txtEnquete.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			    	  container.addView(txtEnquete);
			    	  break;
			       //INPUTMESSAGE
			       case 2:
				    	  Button btnConfirmar = new Button(context);
			    		  btnConfirmar.setWidth(nrWidth);
			    		  btnConfirmar.setText(Utils.fromHTML(dsTexto));
			    		  btnConfirmar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				    	  container.addView(btnConfirmar);
				    	  // OKMessage(i, "1") ends in EnviaEnquete. A press on element 3 therefore
				    	  // puts "3;1" ahead of any collected answers.
				    	  btnConfirmar.setOnClickListener(new OKMessage(Integer.toString(i),"1"));
				    	  stSemBotao = false;
				    	  break;
	    		    //QUESTION OPT
		    		case 3:	    		    	
		    		     if (rg == null) {
		    		    	rg = new RadioGroup(context);
								 container.addView(rg);
		    		     }
		    		     RadioButton rdbOpcaoQuestao = new RadioButton(rg.getContext());    		    	
		    		     rdbOpcaoQuestao.setText(Utils.fromHTML(dsTexto));
				     rdbOpcaoQuestao.setTextSize(nrWidth);
		    		     // The id is the element position, so getCheckedRadioButtonId in
		    		     // EnviaEnquete returns that position directly. A preset value of "1"
		    		     // pre-selects the option.
		    		     rdbOpcaoQuestao.setId(i);
		    		     if (prencentualSelecionado.equals("1")) {
		    		    		rdbOpcaoQuestao.setChecked(true);
		    		     }				
				     // count_outros counts only radio options, giving each one its insert position
				     // in the group in the order the options appear.
				     rg.addView(rdbOpcaoQuestao,count_outros);
	    		 	 count_outros++;
		    		 break;
		    		 //QUESTION MULTI OPT
		    		 case 4:			    			
		    		     CheckBox checkBoxMultiOpt = new CheckBox(context);
		    		     checkBoxMultiOpt.setId(i);
		    		     checkBoxMultiOpt.setText(Utils.fromHTML(dsTexto));
				         checkBoxMultiOpt.setTextSize(nrWidth);
		    		     if (prencentualSelecionado.equals("1")) {
			    		     	checkBoxMultiOpt.setChecked(true);
			    		     }
		    		     container.addView(checkBoxMultiOpt);
		    		     break;
			    		 //QUESTION INPUT
			    		 case 5:
		    		     TextView txtEntrada = new TextView(context);
		    		     txtEntrada.setText(Utils.fromHTML(dsTexto));
							 txtEntrada.setTextSize(nrWidth);
		    		     txtEntrada.setTextColor(Color.WHITE);
		    		     txtEntrada.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		    		     EditText edTxtEntrada = new EditText(context);
		    		     edTxtEntrada.setId(i);        			        		     
		    		     edTxtEntrada.setTextSize(nrWidth);
		    		     // opc2 "1" opens a numeric keyboard, opc3 "1" masks the typed text, and
		    		     // the fifth field pre-fills the box.
		    		     if (opc2.equals("1")){
		    		    	 edTxtEntrada.setInputType(InputType.TYPE_CLASS_NUMBER);
		    		     }
		    		     if (opc3.equals("1")) {//SE 1 ENTAO TEM QUE ASTERISCAR
		    		    	 edTxtEntrada.setTransformationMethod(PasswordTransformationMethod.getInstance());
		    		     }
		    		     edTxtEntrada.setText(prencentualSelecionado);        		     
		    		     edTxtEntrada.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		    		     container.addView(txtEntrada);
		                         container.addView(edTxtEntrada);
		                 	     break;
			    		case 6://  MODAL DE PERGUNTA SIM OU NAO
		    				TextView tvPerguntaSimNao = new TextView(context);
				           	tvPerguntaSimNao.setText(Utils.fromHTML(dsTexto));
				           	tvPerguntaSimNao.setTextSize(nrWidth);
				           	tvPerguntaSimNao.setTextColor(Color.WHITE);
				           	tvPerguntaSimNao.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			    			container.addView(tvPerguntaSimNao);
				            final String idPergunta = Integer.toString(i);
			    			// Yes and No become the builder's positive and negative buttons,
			    			// calling EnviaEnquete with this element's position and "1" or "0".
			    			// The builder keeps one button of each kind, so a later type 6 or 7
			    			// element replaces them.
			    			setPositiveButton(context.getResources().getString(R.string.btnSim), new DialogInterface.OnClickListener() {
				        	    public void onClick(DialogInterface dialog, int whichButton) {
				        	    	EnviaEnquete(idPergunta,"1");
				        	    }
			    			});
			    			setNegativeButton(context.getResources().getString(R.string.btnNao), new DialogInterface.OnClickListener() {
				        	    public void onClick(DialogInterface dialog, int whichButton) {
				        	    	EnviaEnquete(idPergunta,"0");
				        	    }
			    			});			    		
			    			stSemBotao = false;
			    		  	break;    	
			        case 7 :
					        TextView tvQuestionario = new TextView(context);
				           	tvQuestionario.setText(Utils.fromHTML(dsTexto));
				           	tvQuestionario.setTextSize(nrWidth);
				           	tvQuestionario.setTextColor(Color.WHITE);
				           	tvQuestionario.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			    			container.addView(tvQuestionario);
			    			// Reply hands the answer on as a queued event through RespostaEnquete.
			    			// Close sends an empty answer through EnviaEnquete.
			    			setPositiveButton(context.getResources().getString(R.string.btnResponder), new DialogInterface.OnClickListener() {
	    	        	    	public void onClick(DialogInterface dialog, int whichButton) {
	    	        	    		RespostaEnquete();
	    	        	    	}
	    	        	    });
	    	        	    setNegativeButton(context.getResources().getString(R.string.btnFechar),new DialogInterface.OnClickListener() {
	    	        	    	public void onClick(DialogInterface dialog, int whichButton) {
	    	        	    		EnviaEnquete("","");
	    	        	    	}
	    	        	    });
	    	        	    stSemBotao = false;
	    	        	    break;
	    	     case 8 :
	    	    	    TextView tvQSO = new TextView(context);
			           	tvQSO.setText(Utils.fromHTML(dsTexto));
			           	tvQSO.setTextSize(nrWidth);
			           	tvQSO.setTextColor(Color.WHITE);
			           	tvQSO.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		    			container.addView(tvQSO);		    	        	    
	    	        	// prefMsgResposta for this filial chooses the buttons. When it is empty,
	    	        	// Yes, No and a write-message button come first, followed by one button
	    	        	// per dsArrQSO entry. Otherwise every button comes from that preference.
	    	        	String dsMsgResposta = prefsHelperDB.getPreference(cdFilialMsg, "prefMsgResposta", "");
	    	        	Button btQSO = new Button(context);
	    	        	if (dsMsgResposta.equals("")){
				           	String dsArrQSO = prefs.getString("dsArrQSO", "");
							btQSO.setWidth(nrWidth);
			    		  	btQSO.setText(context.getResources().getString(R.string.btnSim));
			    		  	btQSO.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			    		  	// Code "0" sends the button label as the answer. Code "224" instead
			    		  	// queues a write-message event in EnviaRespostaQSO.
			    		  	btQSO.setOnClickListener(new QSOMessage("0",context.getResources().getString(R.string.btnSim)));
				    		container.addView(btQSO);
				    		Button btQSO2 = new Button(context);
				    		btQSO2.setWidth(nrWidth);
			    		  	btQSO2.setText(context.getResources().getString(R.string.btnNao));
			    		  	btQSO2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			    		  	btQSO2.setOnClickListener(new QSOMessage("0",context.getResources().getString(R.string.btnNao)));
				    		container.addView(btQSO2);
				    		Button btQSO3 = new Button(context);
				    		btQSO3.setWidth(nrWidth);
			    		  	btQSO3.setText(context.getResources().getString(R.string.textEscreverMensagem));
			    		  	btQSO3.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			    		  	btQSO3.setOnClickListener(new QSOMessage("224",""));
				    		container.addView(btQSO3);
				
				    		// dsArrQSO entries are "code_description" joined by "|". Entries
				    		// without an "_" are skipped. Code 224 is skipped because btQSO3
				    		// already offers it.
				    		String[] arrQSO = dsArrQSO.split("\\|");
				    		for (int j = 0; j < arrQSO.length; j++){
				    			// Example: "10_Arrived|224_Write|x" yields one button labelled
				    			// Arrived with code 10. The 224 entry and the entry without '_'
				    			// add nothing.
				    			String[] arrQSOItem = arrQSO[j].split("\\_");
				    			if (arrQSOItem.length < 2){
				    				continue;
				    			}
				    			String dsEventoCodigo =	arrQSOItem[0];
				    			String dsEventoDescricao =	arrQSOItem[1];
				    			if (dsEventoCodigo.equals("224")){
				    				continue;
				    			}
				    			Button btQSO4 = new Button(context);
				    			btQSO4.setWidth(nrWidth);
				    			btQSO4.setText(dsEventoDescricao);
				    			btQSO4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					    		container.addView(btQSO4);
					    		btQSO4.setOnClickListener(new QSOMessage(dsEventoCodigo,dsEventoDescricao));			    			
				    		}
			    		} else {    	        		
			    			// Entries are separated by '#', each as label|action|value, and only
			    			// the third field is checked. Example: "Ok|a|1#Write|b|24" gives an Ok
			    			// button that sends "Ok" and a Write button that takes the 224 path.
			    			String arrTmp[] = dsMsgResposta.split("\\#");
			    			for (int j = 0; j < arrTmp.length; j++){
			    				String[] arrTmp2 = arrTmp[j].split("\\|");
			    				String nmOpcao = "";
			    				String nmAcao = "";
			    				String vlOpcao = "";
			    				if (arrTmp2.length > 0){
			    					nmOpcao = arrTmp2[0];
			    				}
				    			if (arrTmp2.length > 1){
				    				nmAcao = arrTmp2[1];
				    			}
				    			if (arrTmp2.length > 2){
				    				vlOpcao = arrTmp2[2];
				    			}
				    			Button btMsg = new Button(context);
				    			btMsg.setWidth(nrWidth);
				    			btMsg.setText(nmOpcao);
				    			btMsg.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					    		container.addView(btMsg);
					    		if (vlOpcao.equals("24")){
					    			btMsg.setOnClickListener(new QSOMessage("224",""));
					    		} else {
					    			btMsg.setOnClickListener(new QSOMessage("0",nmOpcao));
					    		}
			    			}
			    		}
			    		stSemBotao = false;
	    	        	break;
	    	     case 9:
	    	    	 // The text is a duration in milliseconds; text that is not a number leaves
	    	    	 // val at 0 and the element does nothing. A positive value starts the looping
	    	    	 // sound and the vibration, then schedules doParaNotifica. It also cancels the
	    	    	 // service notification requested in bindToService. Example: "2000" plays for
	    	    	 // 2000 ms and vibrates for 1000 ms.
	    	    	 int val = 0;
	    	    	 try {
	    	    	    val = Integer.parseInt(dsTexto);
	    	    	 } catch (Exception e) {
	    	    	    
	    	    	 }
		    		 if (val > 0) {
		    		     notifica(val);
		    		     mHandler.postDelayed(doParaNotifica, val);	
		    		     stNotifica = false;
		    		 }
		    		 break;        	    	        	    
				case 10:
		          // The web area starts hidden and is shown only for a type-10 element, whose text
		          // is the address to load.
		          containerWebview.setVisibility(View.VISIBLE);
			  progressWebview.setVisibility(View.VISIBLE);
							
		          webView.getSettings().setDomStorageEnabled(true);
		          // The page stays hidden while it loads and is shown when finished. The spinner
		          // is removed on finish, on a load error or on an HTTP error.
		          webView.setWebViewClient(new WebViewClient() {
			  @Override
			  public void onReceivedError(WebView view, WebResourceRequest request,WebResourceError error) {
				super.onReceivedError(view, request, error);
				progressWebview.setVisibility(View.GONE);
			  }
			
			  @Override
			  public void onReceivedHttpError(WebView view,WebResourceRequest request,WebResourceResponse errorResponse){
			       super.onReceivedHttpError(view, request, errorResponse);
			       progressWebview.setVisibility(View.GONE);
	     		  }
								
			  @Override
			  public void onPageStarted(WebView view, String url, Bitmap favicon) {
			       super.onPageStarted(view, url, favicon);
			       webView.setVisibility(View.INVISIBLE);
			  }
			
			  @Override
			  public void onPageFinished(WebView view, String url) {
			       super.onPageFinished(view, url);
			       webView.setVisibility(View.VISIBLE);
			       progressWebview.setVisibility(View.GONE);
			  }
		          });
			  webView.loadUrl(dsTexto);
							
		        }
                  }    
                  // Without a type 2, 6, 7 or 8 element the dialog has no answer control, so an OK
                  // button sends an empty reply through EnviaEnquete.
                  if (stSemBotao) {
                       setNeutralButton(context.getResources().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
                    	   public void onClick(DialogInterface dialog, int whichButton) {
                    		   EnviaEnquete("","");
                           }
                       });
                  }	        
                  // Binding happens for every dialog. stNotifica is false only when a type-9
                  // element has already started a sound.
                  bindToService(stNotifica);
                  // Stores the collected texts as one TbMensagem row, with the date, modal type
                  // and filial. A failed insert is only logged.
                  if (stDB.equals("1")) {
			SQLiteDatabase db = DbConnector.getHelper(context).getReadableDatabase();	      	
			try {
			    ContentValues values = new ContentValues();			       
			    values.put("date", dt);    	     	    
			    values.put("message",comandoNotifica.trim());
			    values.put("cdChamado", nrTipoModal);
			    values.put("cdFilial", cdFilialMsg);
			    db.insert("TbMensagem", null, values);
			    values.clear();
			} catch (Exception e) {
			    Log.e(DEBUG_TAG,e.getMessage());
			}				         	
		  }      		                
		  setView(v);    	  
		  // The countdown starts after the view is set. The first tick runs at once and decrements
		  // before it relabels, so a count of 90 first shows 89.
		  if (nrTimer > 0) {
		      enableTimer();
		  }
        }
	
	/**
	 * Stops the sound and vibration at once by dropping any pending doParaNotifica and posting it
	 * immediately. It then cancels the countdown and clears timerEnquete so that enableTimer can
	 * start a new one.
	 */
	public void disableTimer() {
	    try {
		mHandler.removeCallbacks(doParaNotifica);
		mHandler.post(doParaNotifica);    
	    } catch (Exception e) {
		Log.e(DEBUG_TAG, e.getMessage());
	    }
	    try {
		timerEnquete.cancel();
		timerEnquete = null;
	    } catch (Exception e) {
	  	Log.e(DEBUG_TAG, e.getMessage());
	    }
	}
	
	/**
	 * Does nothing while a timer exists. The Timer thread only posts to mHandler, where the work
	 * runs: a tick from a Timer that no longer equals timerEnquete is ignored. Each tick
	 * decrements nrTimer and relabels the button through reqCount. The tick that finds 0 stops
	 * everything and sends the empty reply through reqTimerOut. Example: 3 shows 2, 1, 0, then
	 * sends about three seconds after start.
	 */
	public void enableTimer() {
	    if(this.timerEnquete == null) {
		System.out.println("Timer Ativadoooooooooooooo");
		final Timer timer = new Timer();
		this.timerEnquete = timer;
                this.timerEnquete.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (timerEnquete != timer) {
                                    return;
                                }
                                if (nrTimer == 0) {
			                disableTimer();
			                nrTimer = 0;
			                reqTimerOut.run();
                                } else {
			                nrTimer--;
			                reqCount.run();
                                }
                            }
                        });
                    }
               }, 0, 1000);
	    }
	}
	
	/**
	 * Builds the connection once and reuses it, though bindService runs on every call. On connect
	 * the stub is stored. Unless a type-9 sound already played, the service is also asked to
	 * notify with the prefSoundMsgPerguntaKey sound and the filial sigla.
	 */
	private void bindToService(boolean stNotifica){
	     if (callConnectService == null) {
			callConnectService = new ServiceConnection() {
			public void onServiceConnected(ComponentName name,IBinder boundService) {
				service = ConnectionServiceCall.Stub.asInterface(boundService);
				if (stNotifica) {
					try {
						String som = prefs.getString("prefSoundMsgPerguntaKey", "");
						service.notificaUsuario(som, "idMsgPergunta", dsSiglaFilialMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		}
		context.bindService(aimConServ, callConnectService, Context.BIND_AUTO_CREATE);
	}
    			
	/**
	 * Unbinds the connection made by bindToService. The send methods call it before they dismiss
	 * the dialog.
	 */
	public void onCancelClicked() {
		try{
			context.unbindService(callConnectService);
		} catch (Exception e){
			Log.e(DEBUG_TAG,e.getMessage());
		}
    }
	
	/**
	 * Requests audio focus, raises the notification stream to full volume, and plays the chosen
	 * sound in a loop. prefAudioTipoKey "1" routes the sound to the music stream and any other
	 * value to the notification stream. Vibration for half of localDelay runs in finally, so it
	 * happens even when playback fails. Only doParaNotifica stops the loop.
	 */
	public void notifica(int localDelay) {		
		// Without a saved sound, the default notification ringtone is used.
		String somUri = prefs.getString("prefSoundMsgPerguntaKey",RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
		try {			
			this.solicitarFocoDeAudio();
			AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
	  		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),0);
			mediaPlayer.setDataSource(context, Uri.parse(somUri));
			String tpAudio = prefs.getString("prefAudioTipoKey", "1");
			if(Integer.parseInt(tpAudio) == 1){
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} else {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			}	
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
         	mediaPlayer.start();
		} catch (Exception e) {
			Log.e(DEBUG_TAG, e.getMessage());
		} finally {
			try {
	    		if (prefs.getBoolean("prefNotifVibrationKey", true)) {
	    			vibrator.vibrate(localDelay/2);
	            }
			} catch (Exception e) {
				Log.e(DEBUG_TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * Hands the answer on instead of sending it. The XML, with status 42, the id/status pair and
	 * "8|" plus the last element text, is queued under a new UUID. A local CALL_ACTION broadcast
	 * then carries that UUID as dataId with action "xml". It does not stop the timer or close the
	 * dialog.
	 */
	public void RespostaEnquete() {		 		 		 		 		 
		String guidMSG = UUID.randomUUID().toString();
		FilaEventoXml.getInstance().adicionar(new FilaEventoXml.EventoXml(guidMSG, "<msg><st>42</st><dt>"+dt+"</dt><c>"+nrID+"|"+cdStatusRet+"</c><c><![CDATA[8|"+dsTexto+"]]></c></msg>"));      	        	        	        	
		//EVENTO XML COM A RESPOSTA DA PERGUNTA
		Intent callIntent = new Intent("br.com.midemex.CALL_ACTION");					
		callIntent.putExtra("dataId", guidMSG);
		callIntent.putExtra("action", "xml");
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		manager.sendBroadcast(callIntent);    	        	        	        	    		
	}
	
	// == executado no click na caixa de dialogo de enquete de espera ou resultado                                               
    public void onClick(DialogInterface dialog, int which) {
        // The positive button only dismisses. Any other button unbinds from the service and leaves
        // the dialog to the platform.
        if (which == android.app.AlertDialog.BUTTON_POSITIVE) {
	  try{
      	    dialog.dismiss();
	  } catch (Exception e) {
             Log.e(DEBUG_TAG, e.getMessage());
          }
	  return;
        }                                     
        onCancelClicked();                             
    }
                
    /**
     * Toggles the countdown from its button. While the label contains the textFechaEm text the
     * countdown is running, so a tap stops it, turns the button red and shows textParadoEm with
     * the remaining time. Otherwise the button turns yellow and counting resumes from the kept
     * nrTimer.
     */
    private final Runnable doTimerAcao = new Runnable() {
	public void run() {
	    if (btTimer.getText().toString().indexOf(context.getResources().getString(R.string.textFechaEm)) > -1){
		disableTimer();
		btTimer.setBackgroundResource(R.drawable.button_red);
	        String txtTimer = String.valueOf(nrTimer);
								  			
		// Formats the remaining time the same way as reqCount.
		if (nrTimer > 60) {  								  			
	  	    txtTimer = String.format("%02d:%02d", nrTimer / 60, nrTimer % 60);
  		}
		if (nrTimer > 3600) {
  	            txtTimer = String.format("%02d:%02d:%02d", nrTimer % 86400 / 3600, nrTimer % 3600 / 60, nrTimer % 60);
  		}
  		btTimer.setText(context.getResources().getString(R.string.textParadoEm) + " " + txtTimer);
		}
		else {
			btTimer.setBackgroundResource(R.drawable.button_yellow);
			enableTimer();
		}    		
	}
    };	    
    
    /**
     * Sends the empty reply once the countdown reaches zero. Exceptions are caught so that the
     * tick running on mHandler does not throw.
     */
    private final Runnable reqTimerOut = new Runnable() {
	public void run() {
	    try {
		EnviaEnquete("", "");
	    } catch (Exception Ex) {
		Log.e(DEBUG_TAG, Ex.getMessage());
	    }
	}
    };
    
    private final Runnable reqCount = new Runnable() {
	public void run() {
	    String txtTimer = String.valueOf(nrTimer);
	    // Up to 60, the count shows as plain seconds; above 60 as mm:ss; above 3600 as hh:mm:ss,
	    // with hours taken modulo one day. Example: 125 becomes "02:05". For 3725, 3725/3600 = 1,
	    // 125/60 = 2 and 5 remain, giving "01:02:05".
	    if (nrTimer > 60) {
		txtTimer = String.format("%02d:%02d", nrTimer / 60,nrTimer % 60);
	    }
 	    if (nrTimer > 3600) {
	        txtTimer = String.format("%02d:%02d:%02d", nrTimer % 86400 / 3600, nrTimer % 3600 / 60, nrTimer % 60);
	    }
            String dsFechaEm = context.getResources().getString(R.string.textFechaEm);
	    String texto = dsFechaEm + " " + txtTimer;  	  
  	    btTimer.setText(texto);
  	}
    };
    
    /**
     * Stops and releases the looping player, then creates a new idle one so notifica can set a
     * source again. It gives up the audio focus taken with the shared listener and cancels the
     * vibration in finally. It runs after the type-9 delay and from every disableTimer call.
     */
    private final Runnable doParaNotifica = new Runnable() {
	public void run() {
	    try {
            	try {
		    if (mediaPlayer != null) {
		        try {
		            mediaPlayer.setLooping(false);
		            mediaPlayer.stop();
		        } catch (Exception e) {
		            Log.e(DEBUG_TAG, String.valueOf(e.getMessage()));
		        }
		        mediaPlayer.release();
		    }
		    mediaPlayer = null;
		    mediaPlayer = new MediaPlayer();
		    if (audioFocusChangeListener != null) {
		        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusChangeListener);
		    }
                } catch (Exception e) {
		    Log.e(DEBUG_TAG, e.getMessage());
		}
	    } finally {
	        try {                    
		   vibrator.cancel();
	        } catch (Exception e) {
		   Log.e(DEBUG_TAG, e.getMessage());
		}
	    }
	}
    };
    
    /**
     * Button listener that sends one fixed answer through EnviaEnquete, with index as the first
     * argument and valor as the second.
     */
    private class OKMessage implements View.OnClickListener {
        private String index;
        private String valor;
        public OKMessage(String index,String valor) {
                this.valor = valor;
                this.index = index;
        } 
        public void onClick(View v) {
        	EnviaEnquete(index,valor);
        }
    }
    
    /**
     * Button listener that passes a code and a label to EnviaRespostaQSO.
     */
    private class QSOMessage implements View.OnClickListener {
        private String id;
        private String valor;
        public QSOMessage(String id,String valor) {
                this.valor = valor;
                this.id = id;
        } 
        public void onClick(View v) {
        	EnviaRespostaQSO(id,valor);
        }
    }
    
    /**
     * Code 224 queues an event with "5|" and the last element text and broadcasts its id, as
     * RespostaEnquete does. Any other code sends the service a reply whose answer field is "1;"
     * plus the label. Status "226" also resets the service's position counter. Either way the
     * timer and sound stop, the service is unbound and the dialog closes, even after a failed
     * send.
     */
    public void EnviaRespostaQSO(String codigo,String dsRespota){    	
    	if (codigo.equals("224")){
    		String guidMSG = UUID.randomUUID().toString();        		 		 
    		FilaEventoXml.getInstance().adicionar(new FilaEventoXml.EventoXml(guidMSG, "<msg><st>42</st><dt>"+dt+"</dt><c>"+nrID+"|"+cdStatusRet+"</c><c><![CDATA[5|"+dsTexto+"]]></c></msg>"));
    		Intent callIntent = new Intent("br.com.midemex.CALL_ACTION");					
    		callIntent.putExtra("dataId", guidMSG);
    		callIntent.putExtra("action", "xml");
    		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.context);
    		manager.sendBroadcast(callIntent);    	        	        	        	    		
    	} else {
    		String dscRespotas = "1;"+ dsRespota;		    	
        	// The @...@ tokens go into the string as written, and the service receives them
        	// unchanged.
        	String msg = "<msg><ref>@ref@</ref><st>"+cdStatusRet+"</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"+nrID+"</c><c>"+dscRespotas+"</c><c>@lat@</c><c>@lng@</c><c>@fix@</c><c>@speed@</c><c>@course@</c><c>@acurrance@</c></msg>";		    				
		  	try {				  
				service.sendMessageServer(msg);
	            Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();
	            if (cdStatusRet.equals("226")){
	            	service.zeraPosicaoContador();
	            }
		  	} catch (RemoteException | NullPointerException e) {
		  		Log.e(DEBUG_TAG,e.getMessage());
		  	} 
        }
    	disableTimer();
    	onCancelClicked();
        try{
		 	alert.dismiss();
		 	alert.cancel();
		} catch (Exception e){
		  e.printStackTrace();    	  
	    }         	
    }
        
    /**
     * Rebuilds the answer by walking the parsed XML again and reading the views whose ids equal
     * element positions. The first type-3 element reads the group once, type 4 adds checked boxes,
     * and type 5 adds non-empty inputs HTML-encoded. Entries are "id;value" joined by '|', after
     * any button answer. Example: value "3", index "1", option 2 checked and input 5 holding a<b
     * give "3;1|2;1|5;a&lt;b".
     */
    public void EnviaEnquete(String value, String index) {
        final Element rootXML = Utils.textToXML(xml);
        String dscRespotas = "";
	int nrQTDQuest2 = rootXML.getElementsByTagName("c").getLength();	    	    
	if (!value.equals("")) {// == inputmessage
                dscRespotas = value+";"+index;
        }
	String txtInfoInput = "";
        boolean stOpcRadio = false;
	for (int j = 1; j < nrQTDQuest2; j++) {                          	
		String[] dscEnquete = rootXML.getElementsByTagName("c").item(j).getChildNodes().item(0).getNodeValue().split("\\|");            
                int nrPergunta = Integer.parseInt(dscEnquete[0]);
                if (nrPergunta == 3) {
                    		// radiogroup
                    		if (!stOpcRadio){	   
                    			stOpcRadio = true;
                    			int nrOpcMarcada = rg.getCheckedRadioButtonId();
                    			// getCheckedRadioButtonId returns -1 when nothing is chosen, and
                    			// every option id is a position of at least 1, so only a real
                    			// choice is added.
                    			if (nrOpcMarcada > 0) {
		    				dscRespotas += (dscRespotas.equals("")?"":"|") + Integer.toString(rg.getCheckedRadioButtonId()) + ";1";
		               		}  
                    		}
                } else if (nrPergunta == 4) {
                	// A missing view, or one that is not a CheckBox, throws inside this try, and
                	// that element is skipped.
                	try {
                		//checkbox
                    	if(((CheckBox)container.findViewById(j)).isChecked()) {
				dscRespotas += (dscRespotas.equals("")?"":"|") + Integer.toString(j) + ";1";
		       		}  
                	} catch (Exception ex){
	               	}	             
                } else if (nrPergunta == 5) {                    	
		     TextView outEdTxtEntrada = (TextView) container.findViewById(j);
	             if (!outEdTxtEntrada.getText().toString().equals("")) {
	                // txtInfoInput keeps the last non-empty input, which the status-24 message
	                // below inserts into the text.
	                txtInfoInput = TextUtils.htmlEncode(outEdTxtEntrada.getText().toString());
		        dscRespotas += (dscRespotas.equals("")?"":"|") + Integer.toString(j) + ";" + txtInfoInput;
	             }
                }
                // Runs once per body element, stopping the countdown and the sound before the
                // reply is sent.
                disableTimer();
        }
                  
	String msg = "";
        // A reply is built when there is an id or an answer. It ends with prefCdChamadoAtual for
        // this filial, and its @...@ tokens are sent as written.
        if (!nrID.isEmpty() || !dscRespotas.isEmpty()){
        	String cdChamado = prefsHelperDB.getPreference(cdFilialMsg,"prefCdChamadoAtual", "");
        	msg = "<msg><ref>@ref@</ref><st>"+cdStatusRet+"</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"+nrID+"</c><c>"+dscRespotas+"</c><c>@lat@</c><c>@lng@</c><c>@fix@</c><c>@speed@</c><c>@course@</c><c>@acurrance@</c><c>"+cdChamado+"</c></msg>";
        }                    			
        // Status "24" replaces the reply with the last element text, where {0} and {X} become the
        // last input. Example: "Total {0}" with input 12 becomes "Total 12".
        if(cdStatusRet.equals("24")){ //ENVIA RESPOSTA DE INPUT MESSAGE
		String dsMensagem = dsTexto.replace("{0}", txtInfoInput).replace("{X}", txtInfoInput);		    		
		msg = "<msg><ref>@ref@</ref><st>"+cdStatusRet+"</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"+dsMensagem+"</c></msg>";		    		
	}
        
	try {	
            // An empty message sends nothing, but the dialog is still closed below.
            if (!msg.isEmpty()){
                // Targets the filial of this message, whereas EnviaRespostaQSO calls
                // sendMessageServer without a filial.
                service.sendMessageServerFilial(cdFilialMsg,msg);
                Toast.makeText(context, context.getResources().getString(R.string.textMensagemEnviada), Toast.LENGTH_LONG).show();	    	  
            }
        } catch (RemoteException | NullPointerException e){
            // falha no envio: o dialogo fica aberto para reenviar
            Toast.makeText(context, context.getResources().getString(R.string.mensagem_falha_envia_msg), Toast.LENGTH_LONG).show();
            return;
	}
            // Once the send worked, the service is unbound and the dialog dismissed.
            // This needs setAlert to have been called.
            onCancelClicked();
            try {
                alert.dismiss();
	        alert.cancel();
	    } catch (Exception e){
	    	e.printStackTrace();    	  
	    } 
    }

    /**
     * Gives EnviaEnquete and EnviaRespostaQSO the shown dialog to dismiss. Without it, their
     * dismiss calls throw inside a try.
     */
    public void setAlert(AlertDialog alert){
        this.alert = alert;
    }        

	/**
	 * Created once by solicitarFocoDeAudio and reused, so doParaNotifica abandons focus with the
	 * same listener that requested it. The listener ignores focus changes.
	 */
	AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
	
	/**
	 * Requests full audio focus. On API level O and later it uses an alarm-usage request that
	 * accepts delayed gain; before that it uses the stream-based call on the music stream. It
	 * returns true only for an immediate grant, so a delayed grant counts as false.
	 */
	boolean solicitarFocoDeAudio(){
	    if (audioFocusChangeListener == null) {
		audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		    @Override
		    public void onAudioFocusChange(int focusChange) {
		    }
		};
	    }

	    AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
	    int resultado;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		AudioAttributes attrubutes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
		AudioFocusRequest req = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attrubutes).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(audioFocusChangeListener, mHandler).build();
		resultado = audioManager.requestAudioFocus(req);
	    } else {
		resultado = audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	    }
	    return resultado == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
         	
}
