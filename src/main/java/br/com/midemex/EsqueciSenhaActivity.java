/*
 * Activity screen with a toolbar whose up arrow is shown and a send button whose click is handed
 * to ActionClickListener code 5 with this activity. It holds email and senha strings, a Handler
 * created on the thread running the constructor and a DispatchTask code 28 as public state, along
 * with a non-cancelable progress dialog built on the application context.
 */
package br.com.midemex;

import app.dispatch.DispatchTask;
import app.ui.overlay.ActionClickListener;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

public class EsqueciSenhaActivity extends androidx.appcompat.app.AppCompatActivity {

	public ProgressDialog progressDialog = null;
	public final EsqueciSenhaActivity activity = this;
	public String email = "";
	public final Handler handler = new Handler();
	public String senha = "";
	public final DispatchTask resetRunnable = new DispatchTask(28, this);

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_esqueci_senha);

		this.progressDialog = new ProgressDialog(this.getApplicationContext());
		this.progressDialog.setCancelable(false);

		Toolbar toolbar = findViewById(R.id.tool_bar);
		this.setSupportActionBar(toolbar);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getSupportActionBar().setDisplayShowHomeEnabled(true);

		View btnEnviarSenha = findViewById(R.id.btn_enviar_senha);
		btnEnviarSenha.setOnClickListener(new ActionClickListener(5, activity));

	}

}
