package br.com.midemex;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import app.auth.GoogleAuth;
import androidx.appcompat.app.AppCompatActivity;
import device.SignInResults;
import errors.SignInFailure;
import executor.ExecutorHub;
import signin.GoogleLoginClient;

import br.com.midemex.Enums.TipoApp;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.DriverAppColumns;
import br.com.midemex.util.XmlUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LoginActivity extends AppCompatActivity {
   public static final int defaultState = 0;
   public final Handler handler = new Handler();
   public String pendingMessage = "";
   public ProgressDialog progressDialog = null;
   public SharedPreferencesHelper preferencesHelper;
   public SharedPreferencesHelper databaseHelper;
   public SharedPreferences preferences;
   public com.facebook.internal.i_2 callbackManager;
   public final LoginActivity self = this;
   public String origin;
   public String userName;
   public String userId;
   public String userEmail;
   public final LoginResultHandler primaryClickListener = new LoginResultHandler(this, 0);
   public final LoginResultHandler secondaryClickListener = new LoginResultHandler(this, 1);

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      Bundle extras = data != null ? data.getExtras() : null;
      if (requestCode == 501) {
         P2.q_2 task = SignInResults.fromIntent(data);

         try {
            GoogleSignInAccount account = (GoogleSignInAccount)task.f(SignInFailure.class);
            if (account.R != null && account.S != null && account.i != null) {
               new LoginTask(this, 1)
                       .execute(new String[]{"https://api.example/ws.asmx/Login", account.R, "", "3", account.S, account.i});
            }
         } catch (SignInFailure e) {
            ProgressDialog dialog = this.progressDialog;
            if (dialog != null) {
               dialog.dismiss();
            }

            Log.e("TAG_GOOGLE Err", e.getMessage());
            Log.e("TAG_GOOGLE Err", Integer.toString(e.status.f));
         }
      } else if (resultCode == 502) {
         if (data != null) {
            this.setResult(502, data);
         }
      } else if (requestCode != 507 && requestCode != 506) {
         if (requestCode == 525 && resultCode == 526) {
            this.goToRegistration("", "", "1", "");
         }
      } else if (extras != null && extras.containsKey("stAceitouTermoDeuso") && extras.getBoolean("stAceitouTermoDeuso")) {
         XmlUtils.launchForResult(this, "documento", 525);
      }

      com.facebook.internal.i_2 callbackManager = this.callbackManager;
      if (callbackManager != null) {
         callbackManager.a(requestCode, resultCode, data);
      }

   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ExecutorHub.init(this.getApplicationContext());
      this.setContentView(R.layout.activity_cadastrar_login);
      SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
      this.preferences = defaultPreferences;
      this.preferencesHelper = new SharedPreferencesHelper(defaultPreferences);
      SQLiteDatabase writableDatabase = DbSharedPreference.getHelper(this.getApplicationContext()).getWritableDatabase();
      this.databaseHelper = new SharedPreferencesHelper(writableDatabase);
      Context context = this.getApplicationContext();
      ProgressDialog dialog = new ProgressDialog(context);
      this.progressDialog = dialog;
      dialog.setCancelable(false);
      if (this.preferencesHelper.getUsuarioLogado()) {
         this.goToDashboard();
      } else {
         // Sign-in options derived from the default ones with the e-mail scope requested.
         GoogleSignInOptions gso = GoogleSignInOptions.Y;
         new HashSet<>();
         new HashMap<>();
         com.google.android.gms.common.internal.w_2.i(gso);
         HashSet scopeSet = new HashSet(gso.i);
         boolean zOrientation = gso.R;
         String xmlURL = gso.U;
         Account storagePath = gso.Q;
         String globalVarsBase = gso.V;
         HashMap obdType = GoogleSignInOptions.h(gso.W);
         String driverLicenceBase = gso.X;
         scopeSet.add(GoogleSignInOptions.Z);
         if (scopeSet.contains(GoogleSignInOptions.c0)) {
            Scope scopeProfile = GoogleSignInOptions.b0;
            if (scopeSet.contains(scopeProfile)) {
               scopeSet.remove(scopeProfile);
            }
         }

         if (zOrientation && (storagePath == null || !scopeSet.isEmpty())) {
            scopeSet.add(GoogleSignInOptions.a0);
         }

         ArrayList oLeitura = new ArrayList(scopeSet);
         boolean zOrientGPS = gso.S;
         boolean zFilterSwitch = gso.T;
         GoogleSignInOptions mOptions = new GoogleSignInOptions(3, oLeitura, storagePath, zOrientation, zOrientGPS, zFilterSwitch, xmlURL, globalVarsBase, obdType, driverLicenceBase);
         com.google.android.gms.common.api.internal.a_2 exceptionMapper = new com.google.android.gms.common.api.internal.a_2();
         com.google.android.gms.internal.measurement.w0_2 signInApi = GoogleAuth.GOOGLE_SIGN_IN_API;
         GoogleLoginClient client = new GoogleLoginClient(this, signInApi, mOptions, exceptionMapper);
         client.signOut();
         View loginGoogle = this.findViewById(R.id.gmail_button_login);
         loginGoogle.setOnClickListener(new GoogleLoginClickListener(0, this, client));
         View loginFacebook = this.findViewById(R.id.face_button_login);
         loginFacebook.setOnClickListener(new LoginButtonListener(this, 0));
         Button cadastrarButton = this.findViewById(R.id.btCadastrar);
         if (DriverAppColumns.driverType == TipoApp.MOTORISTA.getId()) {
            cadastrarButton.setVisibility(View.VISIBLE);
         }

         cadastrarButton.setOnClickListener(new LoginButtonListener(this, 1));
         View loginText = this.findViewById(R.id.textMensagemLogin);
         loginText.setOnClickListener(new LoginButtonListener(this, 2));
         View politicaPrivacidade = this.findViewById(R.id.txtRodapePolitica);
         politicaPrivacidade.setOnClickListener(new LoginButtonListener(this, 3));
         View termoDeUso = this.findViewById(R.id.txtRodapeTermo);
         termoDeUso.setOnClickListener(new LoginButtonListener(this, 4));
      }
   }

   public final void goToDashboard() {
      this.preferencesHelper.setPreference("prefStLogouComImei", false);
      ProgressDialog dialog = this.progressDialog;
      if (dialog != null && dialog.isShowing()) {
         this.progressDialog.dismiss();
      }

      this.startActivity(new Intent(this, DashboardFrotaActivity.class));
      this.finish();
   }

   public final void goToRegistration(String name, String email, String origin, String userId) {
      ProgressDialog dialog = this.progressDialog;
      if (dialog != null && dialog.isShowing()) {
         this.progressDialog.dismiss();
      }

      Intent intent = new Intent(this, RegistrarActivity.class);
      intent.putExtra("nome", name);
      intent.putExtra("email", email);
      intent.putExtra("userId", userId);
      intent.putExtra("origem", origin);
      this.startActivityForResult(intent, 503);
   }
}
