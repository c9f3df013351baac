/*
 * Activity that shows a code both as single characters and as a QR image, with a 30-second
 * countdown. onCreate wires nine one-character views, the image and the countdown text, then
 * loadQrCode shows a progress dialog and starts QrCodeLoadTask with branch, driver and person
 * codes read from preferences. fillQrCode parses the XML reply, spreads the code over the views,
 * renders its QR bitmap and restarts the countdown, and its finally block closes the progress
 * dialog. The countdown is a Timer that runs EmbarqueRapidoCountdownTask every second; onPause and
 * onDestroy cancel it, and onResume either restarts it or continues it.
 */
package br.com.midemex;

import androidx.appcompat.app.ActionBar;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.XmlUtils;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;

import org.w3c.dom.Element;

public class EmbarqueRapidoQrCode extends androidx.appcompat.app.AppCompatActivity {
    public static final int STATE_IDLE = 0;

    /**
     * Filled in onCreate in layout order; fillQrCode writes character i of the code into element
     * i, so a code longer than nine characters throws there and ends in its catch branch with the
     * error toast.
     */
    public final ArrayList<TextView> codeViews = new ArrayList<>();
    public ImageView qrImage;
    public TextView countdownText;

    /**
     * Seconds left on the current code; 30 is both the start value and the threshold that onResume
     * and startCountdown compare against.
     */
    public int secondsLeft = 30;
    /**
     * Stays null until the first countdown is scheduled; onResume uses null to tell a first start
     * from a return after a pause.
     */
    public Timer countdownTimer = null;

    public ProgressDialog progressDialog = null;
    public SharedPreferences prefs;
    public SharedPreferencesHelper preferencesHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_embarque_rapido);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesHelper = new SharedPreferencesHelper(DbSharedPreference.getHelper(this).getWritableDatabase());

        codeViews.add((TextView) findViewById(R.id.code_item));
        codeViews.add((TextView) findViewById(R.id.code_item_1));
        codeViews.add((TextView) findViewById(R.id.code_item_2));
        codeViews.add((TextView) findViewById(R.id.code_item_3));
        codeViews.add((TextView) findViewById(R.id.code_item_4));
        codeViews.add((TextView) findViewById(R.id.code_item_5));
        codeViews.add((TextView) findViewById(R.id.code_item_6));
        codeViews.add((TextView) findViewById(R.id.code_item_7));
        codeViews.add((TextView) findViewById(R.id.code_item_8));

        qrImage = findViewById(R.id.qr_code);

        countdownText = findViewById(R.id.countdown_text);

        // Gives fillQrCode's finally block a non-null dialog to cancel; loadQrCode replaces it
        // with a shown dialog unless the activity is finishing.
        progressDialog = new ProgressDialog(getApplicationContext());
        progressDialog.setCancelable(false);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        loadQrCode();
    }

    @Override
    public final void onDestroy() {
        countdownTimer.cancel();

        super.onDestroy();
    }

    @Override
    public final void onPause() {
        countdownTimer.cancel();

        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // With a timer already made and secondsLeft outside 1..29 (fresh at 30 or run out at 0),
        // the count restarts from 30 through startCountdown.
        if (countdownTimer != null && (secondsLeft >= 30 || secondsLeft <= 0)) {
            startCountdown();
            return;
        }

        // A cancelled Timer cannot schedule again, so a new one is made and continues from the
        // current secondsLeft, e.g. 12 after a pause at 12; the task gets 1 only when no timer
        // existed yet, 0 otherwise.
        int kind = countdownTimer != null ? 0 : 1;
        countdownTimer = new Timer();
        countdownTimer.schedule(new EmbarqueRapidoCountdownTask(this, kind), 0, 1000);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public final void loadQrCode() {
        // Skips showing the dialog on an activity that is being torn down; the request below is
        // sent either way.
        if (!isFinishing()) {
            progressDialog = ProgressDialog.show(
                    this,
                    getResources().getString(R.string.title_aguarde),
                    getResources().getString(R.string.msg_sincronizando),
                    true, false,
                    new CancelListener(6)
            );
        }

        // The branch code defaults to "0" and selects which stored driver and person codes are
        // read, both also defaulting to "0".
        String cdFilial = prefs.getString("prefCdFilialAtual", "0");
        String cdMotorista = preferencesHelper.getPreference(cdFilial, "cdPessoaMotorista", "0");
        String cdPessoa = preferencesHelper.getPreference(cdFilial, "prefCdPessoa", "0");

        new QrCodeLoadTask(this, cdPessoa, cdFilial, cdMotorista)
                .execute("https://apipda.service.example/WsService/WsPDA.asmx/EmbarqueRapidoGeraQRCode");
    }

    /**
     * The old timer is cancelled only while the count is below 30; a new Timer is always made and
     * secondsLeft reset to 30 before the one-second task is scheduled.
     */
    public final void startCountdown() {
        if (countdownTimer != null && secondsLeft < 30) {
            countdownTimer.cancel();
        }

        secondsLeft = 30;

        countdownTimer = new Timer();
        countdownTimer.schedule(new EmbarqueRapidoCountdownTask(this, 0), 0, 1000);
    }

    /**
     * An empty xml skips parsing and shows the error toast; any exception gives the same toast
     * plus a log line, and every path ends by cancelling the progress dialog.
     */
    public static void fillQrCode(EmbarqueRapidoQrCode context, String xml) {
        String code = "";
        try {
            if (!xml.equals("")) {
                // The reply carries the inner XML escaped, so &lt; and &gt; are turned back into
                // angle brackets before XmlUtils parses it into elements.
                xml = xml.replace("&lt;", "<").replace("&gt;", ">");

                Element document = XmlUtils.parseXml(xml);

                // If the first Aux element has no child node, code stays empty and the loop writes
                // nothing; a missing Aux element throws and lands in the catch.
                if (document.getElementsByTagName("Aux").item(0)
                        .getChildNodes().item(0) != null
                ) {
                    code = document.getElementsByTagName("Aux")
                        .item(0).getChildNodes().item(0).getNodeValue();
                }

                // cada caractere do codigo vai para a sua propria view
                for (int i = 0; i < code.length(); i++) {
                    context.codeViews.get(i).setText(code.substring(i, i + 1));
                }

                // Each code shown gets its own bitmap and a fresh 30-second countdown.
                Bitmap qrBitmap = XmlUtils.generateQrCode(code);
                context.qrImage.setImageBitmap(qrBitmap);
                context.startCountdown();
            } else {
                Toast.makeText(
                        context,
                        context.getResources().getString(R.string.msg_ops_ocorreu_erro),
                        Toast.LENGTH_LONG
                ).show();
            }
        } catch (Exception e) {
            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.msg_ops_ocorreu_erro),
                    Toast.LENGTH_LONG
            ).show();
            Log.e("EmbarqueRapido", e.getMessage());
        } finally {
            if (context.progressDialog != null) {
                context.progressDialog.cancel();
            }
        }
    }
}
