/*
 * Lets the user type a text and sends it to a remote service interface obtained by binding to
 * MideMexConnectionService, wrapped in an XML-like envelope together with the "cdChamado" extra of
 * the given Intent. The constructor starts the bind and builds the layout. The service field is
 * filled later by the connection callback, so a send made before it connects goes to the failure
 * toast. onStart binds again when not bound and onStop unbinds, with the bound flag keeping each
 * bind matched by one unbind.
 */
package br.com.midemex.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.midemex.R;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;

public class EnviaMsg extends Dialog implements View.OnClickListener{

	 Dialog dialog;
	 String cdChamado;
	 private SharedPreferences prefs;
	 Button okButton;
	 private Context context;
	
	public EnviaMsg(Context context, Intent data) {
		super(context);
		this.context = context;
		cdChamado = "";
		try {
			// A missing extra yields null, which becomes an empty string so the envelope gets an
			// empty field; an exception from reading data also leaves it empty.
			cdChamado = data.getStringExtra("cdChamado");
			if (cdChamado==null){
				cdChamado = "";
			}
		} catch(Exception e){
			
		}

    	aimConServ = new Intent(context, MideMexConnectionService.class);
		bindToService();
    	
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		this.setContentView(R.layout.taxi_envia_msg);
		this.setTitle("Envio de Mensagem");
		
	    Button btnEnviaMsg = (Button)this.findViewById(R.id.btnEnviaMsg);
	    
	    Button btnCancelaMsg = (Button)this.findViewById(R.id.btnCancelaMsg);
	    btnCancelaMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EnviaMsg.this.dismiss();
				
			}
		});
	    btnEnviaMsg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
										
					// The dialog closes after a send attempt, even when the text was empty and
					// nothing was sent, but stays open when the service call fails.
					if (enviaMensagem())
						EnviaMsg.this.dismiss();
		
					
				}
			});
	}
	
	/**
	 * Reads the text field at the moment of the call. Returns false only when the service call
	 * throws.
	 */
	public boolean enviaMensagem(){
	        
        	String msg = ((EditText) this.findViewById(R.id.etEnviaMsg)).getText().toString();
            	
        	if (msg.length() == 0) {
        		Toast.makeText(context, context.getResources().getString(R.string.textInformeAMensagem), 1500).show();
            	return true;
        	}  
			     
			        
			// The user text is HTML-escaped so characters such as < or & stay inside the c
			// element; cdChamado is inserted unescaped. The @ref@, @cp@ and @dt@ placeholders are
			// sent literally.
			String itemResult = "<msg><ref>@ref@</ref><st>24</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>"+ TextUtils.htmlEncode(msg) +"</c><c>"+cdChamado+"</c></msg>";
					
			try {
				// On RemoteException, or with no bound service yet, the error is shown and the message is not retried.
				service.sendMessageServer(itemResult);
				Toast.makeText(context,context.getResources().getString(R.string.textMensagemEnviada), 1500).show();
			} catch (RemoteException | NullPointerException e) {
				Toast.makeText(context, context.getResources().getString(R.string.mensagem_falha_envia_msg), 1500).show();
				return false;
			}
			return true;
	}
	
public BroadcastReceiver csr;

    
	private Intent aimConServ;
    private ServiceConnection callConnectService=null;
    private boolean bound;
    
    private ConnectionServiceCall service;
    
    private IntentFilter intentFilter;
    
    /**
     * Creates the ServiceConnection only once and reuses it, so unbindService in onStop receives
     * the same object that was bound. bound becomes true as soon as the bind is requested, before
     * any connection arrives.
     */
    private void bindToService(){
	 
	    
	    
	    if (callConnectService==null){
	        	
	        
	        	callConnectService = new ServiceConnection() {
	                public void onServiceConnected(ComponentName className, IBinder boundService ) {
	                	// asInterface turns the binder into the AIDL proxy that enviaMensagem
	                	// calls; onServiceDisconnected clears it, so later sends reach the
	                	// NullPointerException branch.
	                	service = ConnectionServiceCall.Stub.asInterface(boundService);
		
	                }
        
	         public void onServiceDisconnected(ComponentName className) {
	        		 
	        		 service = null;
	         		}
	         };
	      }
	    
	    
	    context.bindService(aimConServ, callConnectService, Context.BIND_AUTO_CREATE);
	    bound = true;
	}

  @Override
  protected void onStart() {
    super.onStart();
    if (!bound) bindToService();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (bound) {
      context.unbindService(callConnectService);
      bound = false;
    }
  }
	

  
  @Override
  public void onClick(View v) {
    if (v == okButton) {
      this.dismiss();
    }
  };
}
