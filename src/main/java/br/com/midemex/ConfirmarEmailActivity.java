/*
 * Shows an e-mail validation screen with a resend button, using the address passed in the "email"
 * extra. Leaving the screen by back or the up arrow goes through finishWithMessage, which
 * dismisses any visible progress dialog, shows the message if one is given, opens LoginActivity
 * and finishes this screen.
 */
package br.com.midemex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.dispatch.DispatchTask;
import app.ui.overlay.ActionClickListener;

public class ConfirmarEmailActivity extends androidx.appcompat.app.AppCompatActivity {

    public ProgressDialog progressDialog = null;

    /**
     * Created during construction, which Android does on the main thread, so it posts to the main
     * looper.
     */
    public final Handler handler = new Handler();

    public String email;

    public String pendingMessage;

    public final ConfirmarEmailActivity activity = this;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_validacao_email);

        Bundle extras = getIntent().getExtras();

        // email stays null when there are no extras or the key is absent.
        if (extras != null) {
            if (extras.containsKey("email")) {
                this.email = extras.getString("email", "");
            }
        }

        //Captura o controle da toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        findViewById(R.id.button_resend_email).setOnClickListener(new ActionClickListener(4, this));
    }

    public final DispatchTask exitRunnable = new DispatchTask(24, this);

    public final void finishWithMessage(String message){
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // message must not be null; passing an empty string skips the toast.
        if (!message.equals("")){
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.show();
        }
        try {
            Intent intent = new Intent(ConfirmarEmailActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Overridden so that back opens LoginActivity instead of simply closing this screen.
     */
    @Override
    public final void onBackPressed() {
        finishWithMessage("");
    }
}
