package br.com.midemex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.Utils;
import java.util.ArrayList;

/**
 * Fragment for one ride (cdChamado). It binds to ConnectionServiceCall, listens for local
 * broadcasts about it, and builds the finalization dialog from the TbChamadoDespesa rows.
 */
public class CorridaDetFragment extends Fragment {
	private Activity context;
	SQLiteDatabase db;
	private SharedPreferences prefs;
	private SharedPreferencesHelper prefsHelperDB;

	//----------------------------------Valor
	TextView tvvlTaximetro, tvKMRodado, tvTempoParado, tvCdTipoTaximetroBandeira;
	LinearLayout ltTarifa;

	String cdStatusIni="";
	public String cdChamado;
	public String cdFilialChamado;

	private Intent aimConServ;
	Button btnHPIniciarPausa, btnHPPararPausa;
	
	int nrWidth=21;
	
	float vlMaxDesconto=0,vlMinDesconto=0,vlMaxTaxa=0;
	
	ScrollView scrllvwNo1;
	ArrayList<Integer> arrayIDValores = new ArrayList<Integer>();
	
	public Dialog dialogFinal;
	LinearLayout containerFinal;
	
	String dsSimboloMonetario,cdsChamadoCompartilhado;
	String dsTPAvaliacaoVal="";
	
	int cdTipoCorridaRateioModo=0;
	LinearLayout ltAutorizado;
	
    /**
     * Reformats odometer input through fnFormataKM as the user types.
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
        	// Only text of two or more characters is reformatted. An empty result from fnFormataKM
        	// leaves the text as typed.
        	if(s.toString().length() > 1){
       			String KMformatada = fragment.fnFormataKM(s.toString());
       			if(!KMformatada.isEmpty()){
	        		// setText fires this watcher again, so usuarioDigitouNoCampo is false during
	        		// the rewrite to mark the change as programmatic, and set back to true after.
	        		fragment.usuarioDigitouNoCampo = false;
	        		mEditText.setText(KMformatada);
					// setText moves the cursor to the start, so it is put back at the end to let
					// typing continue.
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
    
    private ServiceConnection callConnectService = null;
    
    /**
     * Binds to the service and registers the five local receivers. Each call rebuilds the
     * receivers and overwrites the csr fields. The ServiceConnection is created only once.
     */
    private void bindToService() {
    	//bind
        if (callConnectService == null)
        	callConnectService = new ServiceConnection() {
        		@Override
        		public void onServiceConnected(ComponentName className,
        				IBinder iService) {
        			// service is assigned only here. Everything below that calls it waits for the
        			// binding.
        			service = ConnectionServiceCall.Stub.asInterface(iService);
        			loadButton(cdStatus);
        			if(stBoletoImagem==1)
        				loadBoletoImagem();
        			// Status "35" skips loadBTN.
        			if(!cdStatus.equals("35"))
        				loadBTN(cdChamado);
        			// When the screen was opened with status "237", the finalization dialog opens
        			// by itself once the service is connected.
        			if(cdStatusIni.equals("237")) //Abre Finalizacao
        				AcaoBtnFinal();
        			//Hora Parada
        			try {
        				// Restores the stopped-time state if the service reports it is already
        				// running.
        				if(service.EhHoraParada())
        					mHandler.post(doStartHoraParada);
        			} catch (RemoteException e) {
        				e.printStackTrace();
        			}
        		}
        		@Override
        		public void onServiceDisconnected(ComponentName className) {
        			// After a disconnect, service is null until the next onServiceConnected.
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
        f = new IntentFilter();
        f.setPriority(10);
        f.addAction("br.com.midemex.BOLETO_IMAGEM");
        LocalBroadcastManager.getInstance(context).registerReceiver(csr, f);
        
    	//Hora Parada
        csrHoraParada = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
        		// Extra "tp" equal to "1" starts stopped time. Any other value cancels it.
        		if(intent.getStringExtra("tp").equals("1"))
        			mHandler.post(doStartHoraParada);
        		else
        			mHandler.post(doCancelHoraParada);
            }
        };
        f = new IntentFilter();
        f.setPriority(10);
        f.addAction("br.com.midemex.STATUS_HORA_PARADA");
        LocalBroadcastManager.getInstance(context).registerReceiver(csrHoraParada, f);
        
    	//Taximetro Virtual Valores
        csrTxVirtualVal = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
        		String vEmitirCorridaNrValor=intent.getStringExtra("vlCorridaFinal"),vlKM=intent.getStringExtra("vlKM");
	        	String dsTempoHoraParada=intent.getStringExtra("dsTempoHoraParada");
	        	String cdChamadoRegistro=intent.getStringExtra("cdChamado");
	        	String cdTipoTaximetroBandeira=intent.getStringExtra("cdTipoTaximetroBandeira");
	        	// The meter values are shown only for this fragment's ride. The tariff row
	        	// visibility below is updated for every broadcast, whatever its cdChamado.
	        	if(cdChamado.equals(cdChamadoRegistro)){
	        		tvvlTaximetro.setText(vEmitirCorridaNrValor);
	        		tvKMRodado.setText(vlKM);
	        		tvTempoParado.setText(dsTempoHoraParada);
	        		tvCdTipoTaximetroBandeira.setText(cdTipoTaximetroBandeira);
	        	}
	        	// The tariff row is hidden when the flag code is null, empty or "0".
	        	if(cdTipoTaximetroBandeira==null)
	        		ltTarifa.setVisibility(View.GONE);
	        	else
	        		if(cdTipoTaximetroBandeira.equals("")||cdTipoTaximetroBandeira.equals("0"))
		        		ltTarifa.setVisibility(View.GONE);
		        	else
		        		ltTarifa.setVisibility(View.VISIBLE);
            }
        };
        f = new IntentFilter();
        f.setPriority(10);
        f.addAction("br.com.midemex.TAXIMETRO_VIRTUAL_VALORES");
        LocalBroadcastManager.getInstance(context).registerReceiver(csrTxVirtualVal, f);
        
        //Finalizacao sem senha liberada
        csrFinalizacaoSemSenhaLiberada= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				onReceiveFinalizacaoSemSenhaLiberada(context, intent);
            }
        };
        f = new IntentFilter();
        f.setPriority(10);
        f.addAction("br.com.midemex.FINAL_SEM_SENHA_OK");
        LocalBroadcastManager.getInstance(context).registerReceiver(csrFinalizacaoSemSenhaLiberada, f);
		
        //Final Validado
        csrFinalValidado= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
				onFinalValidado(intent);
            }
        };
        f = new IntentFilter();
        f.setPriority(10);
        f.addAction("br.com.midemex.RESULTADO_FINAL_CHAMADO_VALIDACAO");
        LocalBroadcastManager.getInstance(context).registerReceiver(csrFinalValidado, f);
	}


	
	public BroadcastReceiver csr,csrHoraParada,csrTxVirtualVal,csrFinalizacaoSemSenhaLiberada,csrFinalValidado;
	private IntentFilter f;
	int stBoletoImagem=0;
	
	//======================  Hora Parada ====================//
	private Handler mHandler;
    private ConnectionServiceCall service;
	
	String cdStatus;
    
    //Hora Parada
    private Runnable doStartHoraParada = new Runnable() {
    	@Override
    	public void run() {
    		stHoraParada=true;
    		animHoraParada.start();
    	}
    };
    private Runnable doCancelHoraParada = new Runnable() {
    	@Override
    	public void run() {
    		stHoraParada=false;
    	}
    };
    
    
	/**
	 * tp 1 starts and tp 2 cancels stopped time through the service. -1 and -2 only switch the
	 * buttons and the flag, to resume or pause display. Only 1 and 2 are written to
	 * stHoraParadaStatus.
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
					// Cancelling resets the recorded stopped time to 0.0.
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
     * True when another ride listed in cdsChamadoCompartilhado is still in the table with a status
     * other than 217. cdsChamadoCompartilhado must not be null.
     */
    private boolean TemCorridaCompartilhadaEmAberto(){
    	boolean stCorridaCompartilhadaEmAberto = false;
    	
    	if(!cdsChamadoCompartilhado.equals("")){
    		ArrayList<String> argsCompartilhado = new ArrayList<String>();
    		StringBuilder placeholders = new StringBuilder();
    		// Blank ids are skipped and each kept id gets one placeholder. Example: " 12, ,15"
    		// gives "?,?" and args [12, 15].
    		for (String idCompartilhado : cdsChamadoCompartilhado.split(",")) {
    			String id = idCompartilhado.trim();
    			if (id.isEmpty())
    				continue;
    			if (placeholders.length() > 0)
    				placeholders.append(",");
    			placeholders.append("?");
    			argsCompartilhado.add(id);
    		}
    		// cdChamado goes last to match the final "cdChamado<>?" after the in-list. This keeps
    		// the current ride out of the count.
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
	 * Builds and shows the finalization dialog. Nothing is built while required authorization
	 * fields are empty. The view scrolls to them instead.
	 */
	private void abreCorridaFinalizacao(){
		if(precisaPreencherCampoAutorizacao(cdChamado)){
			Utils.abrirConfirmDialogSimples(getActivity(), getString(R.string.textAtencao), getString(R.string.antes_prosseguir_preencha_os_campos_obrigatorios_dos_autorizados));
			scrllvwNo1.smoothScrollTo(0, ltAutorizado.getTop());
			return;
		}
	
    	dsTPAvaliacaoVal="";
		boolean stCorridaCompartilhadaEmAberto = TemCorridaCompartilhadaEmAberto();
	
    	//Altera Conteudo conforme o tipo de finalizacao
    	Drawable ic=context.getResources().getDrawable(R.drawable.ic_chegada);
    	String dsTextoBotao = context.getResources().getString(R.string.btnTerminarServico);
    	String titulo=context.getResources().getString(R.string.textTerminandoServico);
    	// With a shared ride still open, this step confirms the drop-off instead of ending the
    	// service.
    	if(stCorridaCompartilhadaEmAberto){
    		dsTextoBotao = context.getResources().getString(R.string.btnConfirmarDesmbarque);
	    	ic=context.getResources().getDrawable(R.drawable.flag_end);
	    	titulo=context.getResources().getString(R.string.textConfirmandoDesembarque);
    	}
    	
    	// Any earlier dialog is dismissed so only one is on screen. Errors while dismissing are
    	// ignored.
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
		 
		 // Rows come in nrOrdem order. With a shared ride open and rateio mode 1, only
		 // cdTipoPDAFinal 7 is listed.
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
		    
		    // Limits use a comma decimal: "10,5" becomes 10.5. An unparsable or null limit keeps
		    // the value left from an earlier build.
		    if(cdTipoPDAFinal==8){//Desconto
		    	try {vlMaxDesconto=Float.parseFloat(vlMax.replace(",","."));} catch (Exception e) {}
		    	try {vlMinDesconto=Float.parseFloat(vlMin.replace(",","."));} catch (Exception e) {}
		    }
		    if(cdTipoPDAFinal==15){//Taxa de Corrida
		    	try {vlMaxTaxa=Float.parseFloat(vlMax.replace(",","."));} catch (Exception e) {}
		    }
		
		    // Saved content, when present, overrides the fixed default value.
		    if(dsConteudo!=null)dsValorFixo=dsConteudo;
		    
		    TableRow.LayoutParams lp1 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		    lp1.setMargins(2, 2, 2, 2);
		    lp1.weight=10;
		    
		    TableRow trFinal=new TableRow(context);
		    // Type "C" builds the total row (views 98, 99 and 100) and a full-width field. Every
		    // field's view id is its cdTipoPDAFinal, so those codes must not be 98 to 100.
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
					// Placeholder total until doCalculaTotal runs.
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
					
					// The last drop-off notice shows only while a shared ride is still open.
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
						 if(cdTipoPDAFinal==8){
							 // Field type 8 gets MyTextWatcherNumber with bounds 0 and 100.
							 editTextFinal.addTextChangedListener(new MyTextWatcherNumber(editTextFinal, this, 0, 100));
						 }
					 }
					 if(tpCampo.equals("M")){		        	 
						 if(stEditavel==1){
							 editTextFinal.setInputType(InputType.TYPE_CLASS_NUMBER);
							 //Faz calculos quando mudar os valores
			        	if(cdTipoPDAFinal==9)
			        		editTextFinal.addTextChangedListener(new DescontoWatcher(editTextFinal, this));
			        	else
			        		editTextFinal.addTextChangedListener(new MyTextWatcherMoney(editTextFinal, this));
			      }
			      // Every money field except types 8 and 15, editable or not, goes into
			      // arrayIDValores. The list is cleared at the start of each build.
			      if(cdTipoPDAFinal!=8&&cdTipoPDAFinal!=15)
			      	arrayIDValores.add(cdTipoPDAFinal);
	        }
					if(tpCampo.equals("K")){
						editTextFinal.setInputType(InputType.TYPE_CLASS_NUMBER);
						editTextFinal.addTextChangedListener(new MyTextWatcherKM(editTextFinal,this));
					}
	        	 editTextFinal.setLayoutParams(lp1);
	        	 // Non-editable fields cannot take focus or clicks.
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
		 
		 final Button btnFinal = new Button(myctw,null, R.style.btnCorrida);
	
		 // nrWidth is set after the fields above were sized with its previous value. It applies to
		 // the button now and to fields on the next build. Preference "0" gives 18, "2" gives 26,
		 // "3" gives 29, anything else gives 21.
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
	    WindowManager.LayoutParams newlp = new WindowManager.LayoutParams ();
	    // The current window attributes are copied so only width and height change to fill the
	    // screen.
	    newlp.copyFrom(dialogFinal.getWindow().getAttributes());
	    newlp.width = WindowManager.LayoutParams.FILL_PARENT;
	    newlp.height = WindowManager.LayoutParams.FILL_PARENT;
	    dialogFinal.show();
	    dialogFinal.getWindow().setAttributes(newlp);
	    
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
		
		// Posted rather than called, so the total is computed after this method has finished
		// building the dialog.
		mHandler.post(doCalculaTotal);
	}

	
}
