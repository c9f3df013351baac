/*
 * Builds a yes/no offer dialog from the XML message in the Intent's "xml" extra and binds to
 * MideMexConnectionService. On Yes it sends a reply XML to the branch named in the message. The
 * constructor parses the message, sizes the text from the font-size preference and wires the
 * buttons. The caller then creates the AlertDialog, hands it back through setAlert and calls
 * Inicia, which colours the buttons and starts a countdown when the message carries a timeout. A
 * java.util.Timer ticks every 500 ms on its own thread and posts reqCount or reqTimerOut to
 * mHandler. Yes, No and expiry all end in onCancelClicked, which stops the timer and unbinds the
 * service connection.
 */
package br.com.midemex.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.midemex.R;
import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Element;

public abstract class OfereceQRV  extends android.app.AlertDialog.Builder implements DialogInterface.OnClickListener {

	 private Context context = null;  // reference to the context creating the dialog.
	 /**
	  * Created in the constructor, so it posts to the Looper of the thread that built the dialog;
	  * timer ticks go through it to touch the button views.
	  */
	 private Handler mHandler;
	 /**
	  * Must be set through setAlert before Inicia or the countdown runs, since both use it to
	  * reach the buttons or to dismiss the dialog.
	  */
	 AlertDialog alert;
	 RadioGroup rg = null;
     private ConnectionServiceCall service;
     private Intent aimConServ;
     private SharedPreferences prefs;
     /**
      * Text size in sp for the message body, chosen in the constructor from prefFontSizeKey.
      */
     int nrWidth = 0;
     /**
      * Non-null only while a countdown is running; enableTimer checks it so a second Timer is
      * never started.
      */
     private Timer timerEnquete = null;
	 Button btnPositive,btnNegative;

     TextView  btTimer;
     LinearLayout container;
	
	 /**
	  * nrTimer counts the remaining 500 ms ticks; nrTimerOR starts as the timeout in seconds from
	  * the message and is counted down for the Yes button label.
	  */
	 int nrTimer = 0, nrTimerOR = 0;
	
	 String dsTitulo = "";



	 OfereceQRV enquete;
	
	public OfereceQRV(final Context context, Intent it) {
	        super(context);
	        this.context= context;
	        prefs =  PreferenceManager.getDefaultSharedPreferences(context);
	        
	        aimConServ = new Intent(context, MideMexConnectionService.class);

		    // Binding only starts here, so service can still be null when Yes is pressed; doAceita
		    // checks for that.
		    bindToService();

		    this.setCancelable(true);

	        mHandler = new Handler();

            xml = it.getStringExtra("xml");

            // The message must have a dt element and at least five c elements, read by position
            // below; if one is missing, a lookup fails and the constructor throws.
            Element enqueteItem = Utils.textToXML(xml);

            // "0" gives 20, "2" gives 27, "3" gives 30, and "1" or any other value keeps 23.
            String size = prefs.getString("prefFontSizeKey", "1");

            nrWidth=23;

            if (size.equals("0")) nrWidth=20;

            if (size.equals("2")) nrWidth=27;

            if (size.equals("3")) nrWidth=30;


            // A cf element names the destination branch; without one, the current branch from
            // preferences is used.
            if(enqueteItem.getElementsByTagName("cf").getLength() > 0)
                cdFilial = enqueteItem.getElementsByTagName("cf").item(0).getChildNodes().item(0).getNodeValue();
            else
            {
                cdFilial=prefs.getString("prefCdFilialAtual", "0");
            }

            dt = enqueteItem.getElementsByTagName("dt").item(0).getChildNodes().item(0).getNodeValue();
            // Positional c elements: 0 is the id echoed in the reply, 1 the status sent back, 2
            // the dialog title, 3 the body shown as HTML, 4 the timeout in seconds, 5 an optional
            // value for dsJIDUsuario.
            nrID =enqueteItem.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();
            cdStatusRet = enqueteItem.getElementsByTagName("c").item(1).getChildNodes().item(0).getNodeValue();
            dsTitulo = enqueteItem.getElementsByTagName("c").item(2).getChildNodes().item(0).getNodeValue();
            dsTexto = enqueteItem.getElementsByTagName("c").item(3).getChildNodes().item(0).getNodeValue();
            // A non-numeric timeout makes parseInt throw NumberFormatException.
            nrTimerOR =Integer.parseInt(enqueteItem.getElementsByTagName("c").item(4).getChildNodes().item(0).getNodeValue());

            dsJIDUsuario = "";
            if (enqueteItem.getElementsByTagName("c").getLength() > 5){
                // An empty sixth c element leaves dsJIDUsuario as "" instead of failing on a
                // missing child node.
                if (enqueteItem.getElementsByTagName("c").item(5).getChildNodes().getLength() > 0)
                dsJIDUsuario = enqueteItem.getElementsByTagName("c").item(5).getChildNodes().item(0).getNodeValue();
            }

            // Ticks come every 500 ms, so doubling gives the tick count: a timeout of 10 becomes
            // 20 ticks and expires about 10 s after Inicia, while 0 means no countdown at all.
            nrTimer = nrTimerOR * 2 ;

            this.setTitle(dsTitulo);

            enquete = this;
	        
	        final View layout = View.inflate(context, R.layout.taxi_pergunta_dialog, null);


                    container = layout.findViewById(R.id.llQuestionario);

            // The body is added in code into llQuestionario, in white at nrWidth sp.
            TextView item = new TextView(context);

                item.setText(Utils.fromHTML(dsTexto));
                item.setTextColor(Color.WHITE);
                item.setTextSize(nrWidth);
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                container.addView(item);


	    
	      this.setPositiveButton(context.getResources().getString(R.string.btnSim), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {

                    // Posted to mHandler, so doAceita runs on the handler's thread after this
                    // click callback returns.
                    mHandler.post(doAceita);
				}
	        });
	        
	      this.setNegativeButton(context.getResources().getString(R.string.btnNao), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// No sends nothing; it only stops the countdown and unbinds.
	            	onCancelClicked();
				}
	        });

           setView(layout);

	}


    String nrID="", cdStatusRet="", cdFilial="", dt="", xml, dsTexto="", dsJIDUsuario="" ;


   /**
    * Run after setAlert and after the dialog is shown, since AlertDialog creates its buttons only
    * then and getButton would otherwise return null.
    */
   public void Inicia(){
           btnPositive  = alert.getButton(DialogInterface.BUTTON_POSITIVE);
           btnPositive.setBackgroundResource(R.drawable.button_green);
           btnNegative  = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
           btnNegative.setBackgroundResource(R.drawable.button_red);

        if(nrTimer > 0)
            enableTimer();
   }

    public void setAlert(AlertDialog alert){
        this.alert = alert;
    }


    /**
     * Runs on mHandler's thread when the countdown ends and treats expiry like No before closing
     * the dialog. Any exception, such as one from a null alert, is swallowed.
     */
    private Runnable reqTimerOut = new Runnable() {
        public void run() {

            try {
                onCancelClicked();
                alert.dismiss();
            }
            catch (Exception ex){}
        }
    };



    /**
     * Does nothing if a Timer already exists, and the first tick fires at once. With nrTimerOR 10,
     * the ticks take nrTimer from 20 down to 0 over 20 ticks, and the tick at 10 s finds 0 and
     * posts reqTimerOut.
     */
    public void enableTimer(){
        if (timerEnquete == null) {

            System.out.println("Timer Ativadoooooooooooooo");

            timerEnquete = new Timer();
            timerEnquete.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    // The check comes before the decrement, so expiry comes on the tick after the
                    // last decrement. Cancelling from inside the task lets the current run finish.
                    if (nrTimer == 0){
                        disableTimer();
                        nrTimer=0;
                        mHandler.post(reqTimerOut);
                    }
                    else{
                        nrTimer--;
                        mHandler.post(reqCount);
                    }
                }
            }, 0, 500); //long delay (0 = imediatamente) e millisegundos)
        }
    }

    /**
     * Also reached when no Timer exists, as when onCancelClicked follows the cancel in doAceita;
     * the resulting NullPointerException is swallowed. Clearing the field lets enableTimer start a
     * new Timer later.
     */
    public void disableTimer(){
        try{
            timerEnquete.cancel();
            timerEnquete = null;
        }
        catch(Exception e){

        }
    }
    /**
     * Blinks the Yes button each half second, green on even and yellow on odd counts, and drops
     * the shown seconds on each even count. With nrTimerOR 10 the counts run 19 (yellow, label
     * 10), 18 (green, label 9) down to 0 (green, label 0). It reads nrTimer when it runs, not when
     * it was posted.
     */
    private Runnable reqCount = new Runnable() {

        public void run() {

            if (nrTimer % 2 == 0){
                nrTimerOR--;

                btnPositive.setBackgroundResource(R.drawable.button_green);
            }
            else{
                btnPositive.setBackgroundResource(R.drawable.button_yellow);
            }
            String count = context.getResources().getString(R.string.btnSim) + " " + nrTimerOR;
            btnPositive.setText(count);
        }
    };

	/**
	 * This is used by No, by expiry and after a send, successful or failed. It stops the countdown and
	 * releases the service binding.
	 */
	public void onCancelClicked() {

        disableTimer();

		 context.unbindService(callConnectService);
	}


   private Runnable doAceita = new Runnable() {
        public void run() {
            // Only cdStatusRet and nrID are filled in; @ref@, @cp@ and @dt@ stay as literal
            // markers in the string handed to the service.
            String xml = "<msg><ref>@ref@</ref><st>" + cdStatusRet + "</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + nrID + "</c></msg>";

            try {

                // If the binding has not yet delivered the service, nothing is sent here, and a
                // running countdown is left to end through reqTimerOut.
                if (service != null) {

                    service.sendMessageServerFilial(cdFilial, xml);

                    disableTimer();

                    onCancelClicked();


                    Toast.makeText(context,
                            context.getResources().getString(R.string.textMensagemEnviada), 1500).show();
                }
            }
            catch (RemoteException ex) {
                ex.printStackTrace();
                onCancelClicked();
                Toast.makeText(context,
                        context.getResources().getString(R.string.mensagem_falha_envia_msg), 1500).show();
            } finally {
                try {
                    // Runs on every path, including a null service. It sends to the current branch
                    // from preferences rather than cdFilial, only when dsJIDUsuario is longer than
                    // five characters, and any failure is swallowed.
                    if (dsJIDUsuario.length() > 5) {
                        String cdFilialAtual = prefs.getString("prefCdFilialAtual", "0");
                        service.enviaPosicaoClienteTD(cdFilialAtual, dsJIDUsuario, "279");
                    }
                } catch (Exception ex) {}

            }
        }
    };

     public BroadcastReceiver csr;
  private IntentFilter intentFilter;

    /**
     * The ServiceConnection is created once and reused, so onCancelClicked unbinds the same object
     * that was bound.
     */
    private void bindToService()
    {
       if (callConnectService == null)
       {
            callConnectService = new ServiceConnection() {
               // The IBinder parameter shadows the field, hence OfereceQRV.this.service. Once
               // connected, the sound from prefSoundMsgOfereceQRVKey is played through
               // notificaUsuario unless that preference is empty.
               public void onServiceConnected(ComponentName className, IBinder service) {
                        // This is called when the connection with the service has been
                        // established, giving us the service object we can use to
                        // interact with the service.  We are communicating with our
                        // service through an IDL interface, so get a client-side
                        // representation of that from the raw service object.
                        OfereceQRV.this.service = ConnectionServiceCall.Stub.asInterface(service);

                        try {
                            String soundPath = prefs.getString("prefSoundMsgOfereceQRVKey", "");

                            if(!soundPath.equals(""))
                            OfereceQRV.this.service.notificaUsuario(soundPath, "idMsgOfereceQRV", "");

                        }
                        catch ( RemoteException ex ){
                            ex.printStackTrace();
                        }
                    }

                    // service here is the outer field, since this method's parameter is a
                    // ComponentName; clearing it makes doAceita skip sending.
                    public void onServiceDisconnected(ComponentName className) {
                        // This is called when the connection with the service has been
                        // unexpectedly disconnected -- that is, its process crashed.
                        service = null;
                    }
                };
          }
        // Flag 1 is the value of Context.BIND_AUTO_CREATE, so binding also starts the service if
        // it is not running.
        context.bindService(aimConServ , callConnectService, 1);

    }

	/**
	 * Null until bindToService creates it; onCancelClicked passes it to unbindService.
	 */
	private ServiceConnection callConnectService = null;
}
