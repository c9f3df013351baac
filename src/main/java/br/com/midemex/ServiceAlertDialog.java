/*
 * Builds the alert that offers an incoming service call, filled from the XML in the intent's "xml"
 * extra. The constructor binds to MideMexConnectionService, reads the fields of the message from
 * its positional c elements, and wires the receive and refuse buttons to DialogClickListener. Once
 * the AlertDialog exists, setDialog must be called before setupButtons, which styles the buttons
 * and starts a half-second CountdownTimerTask when the message has a countdown. The three
 * RideCallRunnables, the handler and the public fields are shared with those helper classes.
 */
package br.com.midemex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.CountdownTimerTask;
import app.ui2.DialogClickListener;
import app.ui2.RideCallRunnable;
import app.ui2.SearchServiceConnection;

import br.com.midemex.service.ConnectionServiceCall;
import br.com.midemex.service.MideMexConnectionService;
import br.com.midemex.util.XmlUtils;

import java.util.Timer;

import org.w3c.dom.Element;

public final class ServiceAlertDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {

    /**
     * Set from the prefFontSizeKey preference: "0" gives 20, "2" gives 27, "3" gives 30, and
     * anything else, including the default "1", gives 23.
     */
    public int fontSize;
    public AlertDialog alertDialog;

    /**
     * The positive button, captured by setupButtons.
     */
    public Button timerView;
    public Timer timer;
    /**
     * Set to twice remaining at the end of the constructor. When it is zero or negative,
     * setupButtons starts no timer.
     */
    public int tickCount;
    /**
     * Countdown seconds parsed from the fifth c element. A non-numeric value makes parseInt throw
     * and the constructor fail.
     */
    public int remaining;
    public SearchServiceConnection connection;

    public String status;
    public String content;
    public final SharedPreferences prefs;
    public final RideCallRunnable firstRunnable;
    public final RideCallRunnable secondRunnable;
    public final RideCallRunnable retryRunnable;
    public final Handler handler;
    public final MideMex activity;
    public String branchCode;
    public ConnectionServiceCall service;
    public String position;

    /**
     * Must be called before setupButtons, which reads its buttons from this dialog.
     */
    public final void setDialog(AlertDialog dialog) {
        this.alertDialog = dialog;
    }

    public final void setupButtons() {
        this.timerView = this.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        this.timerView.setBackgroundResource(R.drawable.selector_btn_green);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.selector_btn_red);
        // The null check stops a second call from scheduling another timer on top of the first.
        if (this.tickCount > 0 && this.timer == null) {
            System.out.println("Timer Ativadoooooooooooooo");
            this.timer = new Timer();
            // Ticks every half second, so tickCount holds twice the number of remaining
            timer.scheduleAtFixedRate(new CountdownTimerTask(1, this), 0L, 500L);
        }
    }

    public ServiceAlertDialog(MideMex owner, Intent intent) {
        super((Context) owner);

        this.fontSize = 0;
        this.timer = null;
        this.tickCount = 0;
        this.remaining = 0;
        this.connection = null;
        String dialogMessage = "";
        this.status = "";
        this.content = "";
        this.branchCode = "";
        this.position = "";

        this.firstRunnable = new RideCallRunnable(this, 0);
        this.secondRunnable = new RideCallRunnable(this, 1);
        this.retryRunnable = new RideCallRunnable(this, 2);

        this.activity = owner;
        this.prefs = PreferenceManager.getDefaultSharedPreferences((Context) owner);
        Intent serviceIntent = new Intent((Context) owner, MideMexConnectionService.class);

        if (this.connection == null) {
            this.connection = new SearchServiceConnection(this);
        }

        // BIND_AUTO_CREATE creates the service if it is not already running. The connection object
        // receives it once the bind completes.
        owner.bindService(serviceIntent, this.connection, Context.BIND_AUTO_CREATE);
        this.setCancelable(true);
        this.handler = new Handler();
        Element root = XmlUtils.parseXml(intent.getStringExtra("xml"));
        String prefFontSize = this.prefs.getString("prefFontSizeKey", "1");
        this.fontSize = 23;
        if (prefFontSize.equals("0")) {
            this.fontSize = 20;
        }

        if (prefFontSize.equals("2")) {
            this.fontSize = 27;
        }

        if (prefFontSize.equals("3")) {
            this.fontSize = 30;
        }

        // cf is optional. Without it, the branch code comes from the prefCdFilialAtual preference,
        // defaulting to "0".
        if (root.getElementsByTagName("cf").getLength() > 0) {
            this.branchCode = AppHelpers.getChildNodeValue(root, "cf", 0, 0);
        } else {
            this.branchCode = this.prefs.getString("prefCdFilialAtual", "0");
        }

        root.getElementsByTagName("dt").item(0).getChildNodes().item(0).getNodeValue();
        // The c elements are read by position: 0 status, 1 content, 2 title, 3 message, 4
        // countdown seconds, 5 optional position. Positions 0 and 4 are read directly and throw
        // when absent.
        this.status = root.getElementsByTagName("c").item(0).getChildNodes().item(0).getNodeValue();
        this.content = AppHelpers.getChildNodeValue(root, "c", 1, 0);
        String dialogTitle = AppHelpers.getChildNodeValue(root, "c", 2, 0);
        String message = AppHelpers.getChildNodeValue(root, "c", 3, 0);
        this.remaining = Integer.parseInt(root.getElementsByTagName("c").item(4).getChildNodes().item(0).getNodeValue());
        // position stays empty unless a sixth c element exists and has at least one child node.
        if (root.getElementsByTagName("c").getLength() > 5) {
            if (AppHelpers.getChildNodeCount(root, "c", 5) > 0) {
                this.position = AppHelpers.getChildNodeValue(root, "c", 5, 0);
            } else {
                this.position = dialogMessage;
            }
        } else {
            this.position = dialogMessage;
        }

        // For example, a 15-second countdown gives 30 ticks of 500 ms.
        this.tickCount = this.remaining * 2;

        this.setTitle((CharSequence) dialogTitle);
        View dialogView = View.inflate((Context) this.activity, R.layout.mensagem_alerta, (ViewGroup) null);
        ViewGroup msgContainer = (LinearLayout) dialogView.findViewById(R.id.layoutMensagem);
        TextView txtMsg = new TextView((Context) this.activity);
        txtMsg.setText(XmlUtils.fromHtml(message));
        // -1 is the ARGB value 0xFFFFFFFF, opaque white.
        txtMsg.setTextColor(-1);
        txtMsg.setTextSize((float) this.fontSize);
        txtMsg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        msgContainer.addView((View) txtMsg);

        // The shared listener class tells the buttons apart by mode: 0 for receive and 1 for
        // refuse.
        this.setPositiveButton((CharSequence) this.activity.getResources().getString(R.string.receber), new DialogClickListener(this, 0));
        this.setNegativeButton((CharSequence) this.activity.getResources().getString(R.string.recusar), new DialogClickListener(this, 1));

        this.setView(dialogView);
    }

    /**
     * Cancelling first lets any cancel listener run, and then dismiss closes the dialog.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        dialog.dismiss();
    }

}
