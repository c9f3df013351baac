/*
 * Builds a dialog for closing a service call. Each visible TbChamadoDespesa row of the chamado
 * becomes a labelled EditText whose view id is the row's cdTipoPDAFinal. Text watchers on those
 * fields reformat entries and keep a running total in etValorTotal. doCalculaTotal sums the money
 * fields into vlTotal and may fill in a capped percentage discount. The confirm button runs
 * RegistraFinal, which validates the money fields and writes each field back to TbChamadoDespesa.
 * It also writes the total, kilometres and boleto to TbChamado, then dismisses the dialog and
 * passes the callback an "id;content|id;content" string.
 */
package br.com.midemex.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.midemex.Enums.TipoPDAFinal;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Chamado;
import br.com.midemex.model.ChamadoAutorizacao;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.util.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class CorridaFimDialog extends Dialog {
	Context context;
	Chamado chamado;

	CorridaFimInterface callback;
	SQLiteDatabase db;
	ChamadoAutorizacao chamadoAutorizacao;

	ConnectionServiceCall connectionServiceCall;
	String cdsChamadoCompartilhado;

	/**
	 * View ids (cdTipoPDAFinal values) of the money fields that doCalculaTotal sums;
	 * criarCamposFinalizacao fills it and leaves out code 8.
	 */
	ArrayList<Integer> arrayIDValores = new ArrayList<Integer>();
	/**
	 * Cap for the computed discount amount, taken from vlMax of the DESCONTO_PCT row; 0 means no
	 * cap is applied.
	 */
	float vlMaxDesconto = 0;
	/**
	 * Last total computed by doCalculaTotal, which RegistraFinal saves; it stays 0 until a watched
	 * numeric or money field changes.
	 */
	float vlTotal = 0;
	CorridaFimDialog self;
	
	SharedPreferences prefs;
	SharedPreferencesHelper preferencesHelper;

	Handler handler;

	public CorridaFimDialog(Context context, Chamado chamado, String cdsChamadoCompartilhado, ConnectionServiceCall connectionServiceCall)
	{
		super(context, R.style.ThemeOverlay_MaterialComponents);
		// Must come before gerarCamposFinalizacao, which adds rows to ltCampos and ltCamposTipoC
		// found in this layout.
		setContentView(R.layout.taxi_corrida_finalizacao);
		
		this.context = context;
		this.chamado = chamado;
		DbConnector dbHelper = DbConnector.getHelper(context);
		db = dbHelper.getReadableDatabase();
		this.connectionServiceCall = connectionServiceCall;
		this.cdsChamadoCompartilhado = cdsChamadoCompartilhado;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		preferencesHelper = new SharedPreferencesHelper(prefs);
		
		handler = new Handler();

		Button btn = (Button)findViewById(R.id.btnCorridaComfirma);
		btn.setOnClickListener(
				new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RegistraFinal();							
						}
				});
		
		 Drawable img = context.getResources().getDrawable( R.drawable.ic_chegada );
		 String btnFinalizarEntrega = context.getResources().getString(R.string.btnFinalizarEntrega);
		 String textView = btnFinalizarEntrega;
		 // The button label switches to the collection text when dsPreferencia contains "coleta"
		 // in any letter case; otherwise it keeps the delivery text.
		 if(chamado.getDsPreferencia()!=null && chamado.getDsPreferencia().toLowerCase().indexOf("coleta")>-1 )
		 {
			 textView = context.getResources().getString(R.string.btnFinalizarColeta);
		 }
		 String textFinalizarTexto = context.getResources().getString(R.string.textTerminandoServico);
		 btn.setText( textView );
		 btn.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

		gerarCamposFinalizacao();
		
		self = this;
	}	
	
	boolean isCorridaCompartilhada()
	{
		String sql = "stFinal=0 and cdChamado=? and cdCorridaAutorizacao<>?";
		String[] args = new String[] { String.valueOf(chamado.getCdChamado()), String.valueOf(chamadoAutorizacao.getCdChamadoAutorizacao()) };
		Cursor c = db.query("TbChamadoAutorizacao", new String[] {"cdCorridaAutorizacao" }, sql, args, null, null, null);
		c.moveToFirst();
		boolean ret = !c.isAfterLast();
		c.close();
		return ret;
	}
	
	/**
	 * Reads the chamado's non-hidden expense rows in nrOrdem order and creates one field per row,
	 * so the order on screen follows nrOrdem.
	 */
	void gerarCamposFinalizacao()
    {
    	String query ="cdTipoPDAFinal,dsTipoPDAFinal,tpCampo,nrOrdem,dsConteudo,stEditavel,dsValorFixo,vlMax";
        Cursor c = db.query("TbChamadoDespesa", query.split(","), "cdChamado=? and stOculto = 0", new String[] { String.valueOf(chamado.getCdChamado()) }, null, null, "nrOrdem asc");
    	c.moveToFirst();

    	while( !c.isAfterLast() )
    	{
    		int cdTipoPDAFinal = c.getInt(0);
    		String dsTipoPDAFinal = c.getString(1);
    		String tpCampo = c.getString(2);
    		int nrOrdem = c.getInt(3);
    		String dsConteudo = c.getString(4);
    		int stEditavel = c.getInt(5);
    		String dsValorFixo = c.getString(6);
    		String vlMax = c.getString(7);
    		
    		if( cdTipoPDAFinal == TipoPDAFinal.DESCONTO_PCT.getId() )
    		{
    			try
    			{
    				// A comma decimal is accepted, so "15,5" gives 15.5; a null or unparseable
    				// vlMax leaves the cap unchanged.
    				vlMaxDesconto = Float.parseFloat( vlMax.replace(",", ".") );
    			}
        		catch (Exception ex) {}
    		}
    		
    		criarCamposFinalizacao(cdTipoPDAFinal, dsTipoPDAFinal, tpCampo, dsConteudo, stEditavel, dsValorFixo, vlMax);
    		
    		c.moveToNext();
    	}
    	c.close();
    }
	
	/**
	 * Each field gets cdTipoPDAFinal as its view id, which is how doCalculaTotal and RegistraFinal
	 * find it again, so a code should occur once per chamado. Type C makes a vertical block with
	 * the label above the field; N, M and K get numeric input and a watcher; any other type is
	 * plain single-line text.
	 */
	void criarCamposFinalizacao(int cdTipoPDAFinal, String dsTipoPDAFinal, String tpCampo, String dsConteudo, int stEditavel, String dsValorFixo, String vlMax)
    {
		LinearLayout ltv = new LinearLayout(context);
		if(tpCampo.equals("C") ) ltv.setOrientation(LinearLayout.VERTICAL);
		ltv.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT) );

		EditText et = new EditText(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		params.setMargins(0,0,0, (int)context.getResources().getDimension(R.dimen.margin_small));
		et.setLayoutParams( params );
		et.setSingleLine();
		et.setTextSize(18);		
		et.setId(cdTipoPDAFinal);
		
		if(tpCampo.equals("C") )
		{
			// Replaces the params set above, so type C fields get no bottom margin.
			et.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT) );
		} 
		else if(tpCampo.equals("N") )
		{
			et.setInputType(InputType.TYPE_CLASS_NUMBER);			
			et.addTextChangedListener( new MyTextWatcherNumber(et,this) );
		}		
		else if(tpCampo.equals("M") )
		{
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			et.addTextChangedListener( new MyTextWatcherMoney(et,this) );
			
			// Money fields join the summed list, except code 8.
			if( cdTipoPDAFinal != 8 )
			{
				arrayIDValores.add(cdTipoPDAFinal);
			}
		}
		else if(tpCampo.equals("K") )
		{
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			et.addTextChangedListener( new MyTextWatcherKM(et,this) );
		}
		
		TextView tv = new TextView(context);
		tv.setText(dsTipoPDAFinal);
		tv.setTextSize(18);
		// Rows other than type C use a fixed 350-pixel label column, right-aligned and yellow,
		// beside the field.
		params = new LinearLayout.LayoutParams( 350, LinearLayout.LayoutParams.WRAP_CONTENT);
		if(!tpCampo.equals("C") )
		{
			tv.setGravity(Gravity.END);
			tv.setTextColor(Color.YELLOW);
		}
		params.setMargins(0,0,(int)context.getResources().getDimension(R.dimen.margin_small),0);
		tv.setLayoutParams( params );
		
		ltv.addView(tv);
		ltv.addView(et);
		
		LinearLayout ltCampos = (LinearLayout)findViewById(R.id.ltCampos);
		if(tpCampo.equals("C") )
		{
			LinearLayout ltCamposTipoC = (LinearLayout)findViewById(R.id.ltCamposTipoC);
			ltCamposTipoC.addView(ltv);
		} else {
			ltCampos.addView(ltv);
		}
	}
	
	/**
	 * Splits cdsChamadoCompartilhado on commas and checks whether any listed chamado other than
	 * the current one has a cdStatus other than 217. For "10, 11" with current chamado 10, args
	 * become {"10","11","10"} with placeholders "?,?". An empty string gives false without a
	 * query; null is not accepted.
	 */
	private boolean temCorridaCompartilhadaEmAberto() {
		boolean ret = false;
		
		if(cdsChamadoCompartilhado.equals("")==false) 
		{
	    	String[] ids = cdsChamadoCompartilhado.split(",");
	    	StringBuilder placeholders = new StringBuilder();
	    	String[] args = new String[ids.length + 1];
	    	for (int i = 0; i < ids.length; i++) {
	    		placeholders.append(i == 0 ? "?" : ",?");
	    		args[i] = ids[i].trim();
	    	}
	    	args[ids.length] = String.valueOf(chamado.getCdChamado());
	    	String sql = "cdChamado in ("+placeholders.toString()+") and cdStatus <> 217 and cdChamado<>?";
	    	Cursor c = db.query("TbChamado", new String[] { "cdChamado" }, sql, args, null, null, null);
	    	c.moveToFirst();
	    	int totAberto = c.getCount();
	    	c.close();

	    	if(totAberto>0) {
	    		ret = true;
	    	}
		}
		
		return ret;
	}
	
	/**
	 * Keeps one decimal digit: it strips dots and commas and puts a comma before the last digit,
	 * so "123" becomes "12,3". Typing 4 after "12,3" gives "12,34", which becomes "123,4". Text
	 * already ending in a comma and one digit returns empty, which tells the watcher to leave it
	 * alone and ends the setText recursion.
	 */
	public String fnFormataKM(String value)
    {
    	String valor = "";
    	int pos = value.indexOf(",");
    	if(pos==value.length()-2 && pos!=-1) return valor;
    	
    	valor = value.replace(".", "").replace(",", "");
    	if(valor.length()>1)
    	{
    		int fim2 = valor.length()-1 ;
    		valor = valor.substring(0,fim2) + "," + valor.substring(fim2, valor.length()) ;
    	}
    	
    	return valor;
    }
	
	
	/**
	 * Moves the comma to keep two decimals as digits are typed, chosen by length: "123" becomes
	 * "1,23", "1,234" becomes "12,34", "12,345" becomes "123,45" and "123,456" becomes "1.234,56".
	 * Text of two characters or fewer comes back unchanged. Text longer than 8 characters is cut
	 * to 8, dropping the extra digit. Any other case returns empty, which the watcher treats as no
	 * change, so the reformatted text is not rewritten again.
	 */
	public String fnFormataMoeda(String value)
    {
    	String valor = "";
    	int size = value.length();
    	if(size>2) 
    	{
	    	String digitos = value.replace(".", "").replace(",", "");
	    	
	    	if(size==3	&& value.indexOf(",")!=1)	valor = digitos.substring(0,1) + "," + digitos.substring(1, digitos.length()) ;
	    	
	    	if(size==5	&& value.indexOf(",")!=2) 
	    	{
	    		valor = digitos.substring(0,2) + "," + digitos.substring(2, digitos.length()) ;
	    	}
	        if(size==6 && value.indexOf(",")!=3) 
	        {
	        	valor = digitos.substring(0,3) + "," + digitos.substring(3, digitos.length()) ;
	        }
			if(size>8)	valor = value.substring(0, 8);

	        if(size==7 && value.indexOf(".")!=1) 
	        {
	        	valor = digitos.substring(0,1) + "." + digitos.substring(1, 4) + "," + digitos.substring(4, digitos.length());
	        }
    	}
    	else valor = value;
    	return valor;
    }
	
	/**
	 * Recomputes vlTotal from scratch on each call, summing the money fields in arrayIDValores,
	 * and shows the result in etValorTotal.
	 */
	void doCalculaTotal()
    {
    	vlTotal = 0;
    	float vlDesconto = 0;
    	float vlCorrida = 0;
    	
    	String cdDesconto = String.valueOf( TipoPDAFinal.DESCONTO_PCT.getId() );
    	
    	try {    		
    		String valorDesc = ((EditText)findViewById( Integer.parseInt( cdDesconto ))).getText().toString();
    		int pos = valorDesc.indexOf(",");
			// Only a value containing a comma is read Brazilian style, so "1.234,5" gives 1234.5;
			// otherwise a dot is the decimal point. A missing field or bad text counts as 0.
			if(pos>-1) valorDesc = valorDesc.replace(".","").replace(",", ".");
    		vlDesconto = Float.parseFloat( valorDesc );
    	}
    	catch (Exception e) { vlDesconto = 0; }
    	
    	try {
    		String valor = ((EditText)findViewById(  TipoPDAFinal.VALOR_CORRIDA.getId() )).getText().toString();
    		valor = valor.replace(".","").replace(",", ".");
			vlCorrida = Float.parseFloat( valor );
    	}
    	catch (Exception e) { vlCorrida = 0; }
    	
		// Example: corrida "100,00" and discount 10 give 10.00; with vlMaxDesconto 5, the discount
		// field shows "5,00" instead. The field is written before the sum below, so the new amount
		// is included if that field is one of the summed ones.
		if(vlDesconto>0 && vlCorrida>0)
		{
			float valor = (vlCorrida / 100) * vlDesconto;
			float maxPermitido = valor;
			try
			{
				if( vlMaxDesconto > 0 && valor > vlMaxDesconto )
					maxPermitido = vlMaxDesconto; 
				
		    	((EditText)findViewById(TipoPDAFinal.VALOR_DESCONTO.getId())).setText( String.format("%.2f", maxPermitido).replace(".", ",") );
			}
			catch (Exception e) { maxPermitido = 0; }
		}
		
		String campoValor = "";
    	for(Integer valor : arrayIDValores)
    	{
    		campoValor = ((EditText)findViewById(valor)).getText().toString();
			// Empty fields are skipped and code 9 is subtracted, so 50,00 plus 20,00 with 5,00 in
			// field 9 gives 65.00.
			if(!campoValor.equals(""))
			{
	    		float vlAdicional = Float.parseFloat( campoValor.replace(".","").replace(",", ".") );
	    		
	    		if( valor == 9)
	    		{
	    			vlTotal -= vlAdicional;
	    		}
	    		else vlTotal += vlAdicional;
			}
    	}
    	
    	EditText txtTotal = (EditText)findViewById(R.id.etValorTotal);
    	
    	String vlTMoeda = chamado.getDsSimboloMonetario() + "0,00";
    	// A total of zero or below shows as the chamado's symbol plus "0,00". A positive total is
    	// formatted as BRL in the default locale, then "R$" or "BRL" is replaced by the chamado's
    	// symbol.
    	if(vlTotal>0)
    	{
    		Locale locale = Locale.getDefault();
			NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
			Currency currency = Currency.getInstance("BRL");
			nf.setCurrency(currency);
			
			vlTMoeda =  nf.format(vlTotal);
    	}
    	vlTMoeda = vlTMoeda.replace("R$", chamado.getDsSimboloMonetario()).replace("BRL", chamado.getDsSimboloMonetario());
    	
    	txtTotal.setText( Utils.fromHTML( "<b>" + vlTMoeda + "</b>" ) );
    }
    
	/**
	 * Runs two passes over one cursor of visible expense rows. The first only collects validation
	 * messages, and nothing is written unless every money field passes. The second saves each
	 * field and builds the callback string.
	 */
	public void RegistraFinal()
    {
		String vlTMoeda = ((EditText)findViewById( R.id.etValorTotal )).getText().toString();
		vlTMoeda = vlTMoeda.replace(chamado.getDsSimboloMonetario(), "");
			
		String dsTipoPDAFinal = "";
    	String tpCampo = "";
    	String conteudo = "";
		int cdTipoPDAFinal = 0;
		String dsKM = "";
		String dsBoleto = "";
		
		String sql = "cdChamado=? and stOculto = 0";
		String[] sqlArgs = new String[] { String.valueOf(chamado.getCdChamado()) };
		boolean jaExisteCorridaComEspera = temCorridaCompartilhadaEmAberto();
		if(jaExisteCorridaComEspera)
		{
			chamado.getCdTipoCorridaRateioModo();
		}
		
    	String query ="cdTipoPDAFinal,dsTipoPDAFinal,tpCampo,nrOrdem,dsConteudo";
        Cursor c = db.query("TbChamadoDespesa", query.split(","),sql, sqlArgs, null, null, null);
    	c.moveToFirst();
    	
    	String mensagem = "";
    	
    	//Valida se todos os campos estão digitados
    	while( !c.isAfterLast() )
    	{
    		cdTipoPDAFinal = c.getInt(0);
    		dsTipoPDAFinal = c.getString(1);
    		tpCampo = c.getString(2);
    		conteudo = String.valueOf( ((EditText)findViewById(cdTipoPDAFinal)).getText() );

    		// Field codes 1 and 2 supply nrKM and dsBoleto for TbChamado.
    		if(cdTipoPDAFinal==1) 	dsKM = conteudo;
    		if(cdTipoPDAFinal==2) 	dsBoleto = conteudo;
    		
    		if(tpCampo.equals("M") && !conteudo.equals("") ) 
    		{
    			// A one- or two-digit entry such as "5" is checked as "5,00". The suffix only
    			// affects this check, because the second pass rereads the field. Other money text
    			// needs a comma followed by at least two characters, so "12,3" is reported.
    			if(conteudo.length()<=2 && conteudo.indexOf(",")==-1 && conteudo.indexOf(".")==-1)
    			{
    				
    				conteudo = conteudo + ",00";    				
    			}    			
    			
    			String[] v = conteudo.split(",");
    			if( v.length<2 ) {
    				mensagem += (mensagem.equals("") ? "" : "\n") + ">> " + String.format(context.getResources().getString(R.string.textInformeValorComCentavosParaDespesa), dsTipoPDAFinal);
    			} else if(v[1].length()<2) {
	            	mensagem += (mensagem.equals("") ? "" : "\n") + ">> " + String.format(context.getResources().getString(R.string.textInformeValorComCentavosParaDespesa), dsTipoPDAFinal);
	            }
    		}    		
    		
    		c.moveToNext();
    	}
    	
    	// Errors appear in a separate info dialog, and this dialog stays open for correction.
    	if(!mensagem.equals(""))
        {
    		MostraErro(mensagem);
    		c.close();
        	return;
        }
    	
    	c.moveToFirst();
    	String resultado = "";
    	
    	while( !c.isAfterLast() )
    	{
    		cdTipoPDAFinal =  c.getInt(0);
    		dsTipoPDAFinal = c.getString(1);
    		tpCampo = c.getString(2);
    		conteudo = ((EditText)findViewById(cdTipoPDAFinal)).getText().toString();
    		// "|" separates entries and ";" separates code from content in resultado, so both are
    		// removed. For example, fields 1 "12,3" and 3 "10,00" give "1;12,3|3;10,00".
    		conteudo = conteudo.replace("|", "").replace(";", "");
    		
    		resultado += (resultado.equals("") ? "" : "|") + String.valueOf(cdTipoPDAFinal) + ";" + conteudo;

    		ContentValues values = new ContentValues();

    		values.put("dsConteudo", conteudo);
    		db.update("TbChamadoDespesa", values, "cdChamado = ? and cdTipoPDAFinal = ?", new String[] { String.valueOf(chamado.getCdChamado()), String.valueOf(cdTipoPDAFinal) });
    		
    		c.moveToNext();
    	}
    	
    	// Formatted with a comma decimal, 12.5 gives "12,50" and then "12.50".
    	vlTMoeda = String.format(new Locale("pt", "BR"), "%.2f", vlTotal).replace(".", "").replace(",", ".");
 	   
        ContentValues values = new ContentValues();
        
        // vlTotal is whatever the last doCalculaTotal left; it is not recomputed from the fields
        // here.
        values.put("vlChamado", vlTMoeda);
		values.put("nrKM", dsKM);
		values.put("dsBoleto", dsBoleto);
		
    	db.update("TbChamado", values, "cdChamado = ?", new String[] { String.valueOf(chamado.getCdChamado()) });
        
        values.clear();
    	c.close();    
    	    	
    	// The dialog is dismissed before the callback runs, and the callback must already have
    	// been set through setOnDialogClose.
    	self.dismiss();
    	
    	callback.onDialogClose( resultado );
    }
	
	public void setOnDialogClose(CorridaFimInterface callback)
	{
	    this.callback = callback;
	}
	
	/**
	 * Shows the message in a separate dialog_info dialog whose OK button dismisses only that
	 * dialog.
	 */
	public void MostraErro(String msgInfo)
	{
		final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setTitle("MideMex Info.");

        TextView text = (TextView) dialog.findViewById(R.id.info);
        text.setText(msgInfo);
       
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.taxi2);

        Button dialogButton = (Button) dialog.findViewById(R.id.btOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
	}
	
	boolean isDesembarqueComSenha()
	{
		boolean ret = false;
		return ret;
	}
	
	/**
	 * Recalculates on every change. Numeric fields are not in arrayIDValores, so they affect the
	 * total only when their code is DESCONTO_PCT or VALOR_CORRIDA, which doCalculaTotal reads
	 * directly.
	 */
	public static class MyTextWatcherNumber implements TextWatcher {
    	private EditText mEditText;
    	private CorridaFimDialog corridaFimDialog;
    	
	    public MyTextWatcherNumber(EditText edittext, CorridaFimDialog dialog) {
	        super();
	        mEditText = edittext;
	        corridaFimDialog = dialog;
	    }
	    
	    @Override
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	}
    	
    	@Override
    	public void afterTextChanged(Editable s) {    	
    	}   	
    	
    	@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) 
    	{
    		corridaFimDialog.doCalculaTotal();
    	}
    }
	
	public static class MyTextWatcherMoney implements TextWatcher {
    	private EditText mEditText;
    	private CorridaFimDialog corridaFimDialog;
    	
	    public MyTextWatcherMoney(EditText edittext, CorridaFimDialog dialog) {
	        super();
	        mEditText = edittext;
	        corridaFimDialog = dialog;
	    }
	    
	    @Override
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	}
    	
    	@Override
    	public void afterTextChanged(Editable s) {    	
    	}   	
    	
    	@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) 
    	{
    		// The total is computed from the text as typed. When the text is reformatted, setText
    		// fires this method again and the total is redone with the formatted value.
    		corridaFimDialog.doCalculaTotal();
    		
    		if(s.toString().length()>2)
        	{   			        		
        		String valor = corridaFimDialog.fnFormataMoeda( s.toString() );
        		if( !valor.equals("") )
        		{
        			mEditText.setText( valor );
            		// Puts the cursor back at the end after the rewrite.
            		mEditText.setSelection( mEditText.getText().length() );
        		}
        	}
    	}
    }
	
	public static class MyTextWatcherKM implements TextWatcher {
    	private EditText mEditText;
    	private CorridaFimDialog corridaFimDialog;
    	
	    public MyTextWatcherKM(EditText edittext, CorridaFimDialog dialog) {
	        super();
	        mEditText = edittext;
	        corridaFimDialog = dialog;
	    }
	    
	    @Override
    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	}
    	
	    @Override
    	public void afterTextChanged(Editable s) {    	
    	}
    	
    	/**
    	 * Leaves the total alone and only reformats to one decimal digit once at least two
    	 * characters are present.
    	 */
    	@Override
    	public void onTextChanged(CharSequence s, int start, int before, int count) 
    	{
    		 if(s.toString().length()>1)
        	 {
        		String valor = corridaFimDialog.fnFormataKM( s.toString() );
        		if( !valor.equals("") )
        		{
        			mEditText.setText( valor );
            		mEditText.setSelection( mEditText.getText().length() );
        		}
        	 }
    	}
    }
	
	/**
	 * Receives the "code;content" entries joined by "|" that RegistraFinal builds.
	 */
	public interface CorridaFimInterface {
		public void onDialogClose(String resposta);
	}
}
