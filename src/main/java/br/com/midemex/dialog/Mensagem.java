/*
 * Full-screen activity that shows one message, HTML-formatted text plus its date, both taken from
 * the launching intent. A stored font-size preference picks the text size, and the date and button
 * use a size 3 smaller. A non-reference-counted screen-bright wake lock is taken in onCreate and
 * onResume and released in onPause, so the screen stays lit only while the message is visible. The
 * OK button's click is handled by ViewClickListener.
 */
package br.com.midemex.dialog;

import app.login.ViewClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import br.com.midemex.R;
import br.com.midemex.util.XmlUtils;

import app.ui2.ZoomLinkMovementMethod;

public class Mensagem extends Activity {

    public int touchCount;
    public float pinchScale;
    public PowerManager.WakeLock wakeLock;

    public int fontSize = 21;

    public static final int FONT_SIZE_SMALL = 0;
    public TextView messageText;
    public float defaultFontSize = 21;

    // Distância entre os dois primeiros pontos de toque
    public static int getFingerSpacing(Mensagem mensagem, MotionEvent event) {
        // Requires at least two active pointers; each delta is cut to an int before squaring, so
        // (0,0) and (3.9,4.9) give 5.
        int dx = (int) (event.getX(0) - event.getX(1));
        int dy = (int) (event.getY(0) - event.getY(1));
        return (int) Math.sqrt(dy * dy + dx * dx);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensagem);

        Intent i = getIntent();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String dsMsg = i.getStringExtra("dsMsg");
        String dtMsg = i.getStringExtra("dtMsg");

        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "td:DoNotDimScreen");
        wakeLock.setReferenceCounted(false);
        // Timed for 600000 ms, ten minutes, so the lock lapses even if onPause never runs.
        wakeLock.acquire(600000);

        // "0" gives 18, "2" gives 26, "3" gives 29; any other value, including an absent key,
        // keeps 21.
        String prefFontSize = pref.getString("prefFontSizeKey", "");
        if (prefFontSize.equals("0"))
            fontSize = 18;

        if (prefFontSize.equals("2"))
            fontSize = 26;

        if (prefFontSize.equals("3"))
            fontSize = 29;

        TextView dtMsgView = (TextView) findViewById(R.id.dtMsg);
        messageText = (TextView) findViewById(R.id.messageText);
        messageText.setMovementMethod(new ZoomLinkMovementMethod(Mensagem.this));

        Button mOKbtn = (Button) findViewById(R.id.okButton);

        messageText.setTextSize(fontSize);
        // For size 26 the date and button get 23.
        dtMsgView.setTextSize(fontSize - 3);
        mOKbtn.setTextSize(fontSize - 3);

        messageText.setText(XmlUtils.fromHtml(dsMsg));
        dtMsgView.setText(dtMsg);

        mOKbtn.setOnClickListener(new ViewClickListener(6, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Without a timeout; because the lock is not reference-counted, the single release in
        // onPause drops it however many times it was acquired.
        wakeLock.acquire();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
