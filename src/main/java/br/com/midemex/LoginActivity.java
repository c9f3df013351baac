/*
 * Login screen that either sends a user already marked as logged in to DashboardFrotaActivity or
 * offers Google, Facebook and registration entry points. onCreate prepares two
 * SharedPreferencesHelper instances, one over the default preferences and one over a writable
 * SQLite database, plus a non-cancelable progress dialog. onActivityResult routes returning
 * screens: a Google sign-in result starts LoginTask2, accepted terms open the document screen with
 * code 525, and that screen's result 526 leads to registration. Every result is also passed to the
 * Facebook callback manager, if one was set.
 */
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

import androidx.appcompat.app.AppCompatActivity;
import executor.ExecutorHub;

import br.com.midemex.Enums.TipoApp;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.DriverAppColumns;
import br.com.midemex.util.XmlUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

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
      // The branches are tested in order, and the second one looks at resultCode for any request
      // code: request 506 returning 502 is forwarded as a result and never reaches the terms
      // check.
      if (requestCode == 501) {
         Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

         try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // LoginTask2 runs only when the account has an e-mail, a display name and an id; its
            // parameters are the login URL, e-mail, an empty string, 3, display name and id.
            if (account.getEmail() != null && account.getDisplayName() != null && account.getId() != null) {
               new LoginTask2(this, 1)
                       .execute(new String[]{"https://api.example/ws.asmx/Login", account.getEmail(), "", "3", account.getDisplayName(), account.getId()});
            }
         } catch (ApiException e) {
            // A failed sign-in closes the progress dialog and logs the message and status code.
            ProgressDialog dialog = this.progressDialog;
            if (dialog != null) {
               dialog.dismiss();
            }

            Log.e("TAG_GOOGLE Err", e.getMessage());
            Log.e("TAG_GOOGLE Err", Integer.toString(e.getStatusCode()));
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

      // Runs after every branch, including the Google one.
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
      // An already logged-in user skips all button wiring and goes straight to the dashboard.
      if (this.preferencesHelper.getUsuarioLogado()) {
         this.goToDashboard();
      } else {
         // Sign-in options derived from the default ones with the e-mail scope requested.
         GoogleSignInOptions mOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
         GoogleSignInClient client = GoogleSignIn.getClient(this, mOptions);
         // Signing out clears any cached Google account, so the next sign-in starts without one.
         client.signOut();
         View loginGoogle = this.findViewById(R.id.gmail_button_login);
         loginGoogle.setOnClickListener(new MultiActionClickListener(0, this, client));
         View loginFacebook = this.findViewById(R.id.face_button_login);
         loginFacebook.setOnClickListener(new LoginButtonListener(this, 0));
         Button cadastrarButton = this.findViewById(R.id.btCadastrar);
         // The registration button is shown only for the MOTORISTA app type, but its listener is
         // set either way.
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
      // prefStLogouComImei is reset before leaving, and finish removes the login screen from the
      // back stack.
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
      // RegistrarActivity is started with code 503; a 502 result from it is caught by the
      // resultCode branch of onActivityResult and passed on with setResult.
      this.startActivityForResult(intent, 503);
   }
}
