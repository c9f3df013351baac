/*
 * Collects a new user's email, name, password, mobile number and country code. The form can be
 * filled from saved user data, from launch extras sent by a social login, or from a Google sign-in
 * that answers under request 501. The Google path opens the terms screen under request 506. When a
 * terms screen answers 506 or 507 with stAceitouTermoDeuso true, onActivityResult shows a blocking
 * progress dialog and sends the visible field values to the account-creation service through
 * RegistrarRequestTask. Records with origin 2 or 3 lock email and name and hide the password and
 * mobile inputs.
 */
package br.com.midemex;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import executor.ExecutorHub;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.DadoCadastroUsuario;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;

import java.util.Objects;

public class RegistrarActivity extends AppCompatActivity {
    /**
     * Lets toasts and the static goToConfirmarEmail use this activity as the Context.
     */
    public final RegistrarActivity self = this;
    public EditText emailEditText, nomeEditText, senhaEditText, celularEditText;
    /**
     * Becomes true in onCreate only when the launch extras contain an email.
     */
    public boolean isSocialLogin = false;
    public final Gson gson = new Gson();
    /**
     * Form data; onCreate replaces it with the saved record, which can leave it null, so each
     * writer checks for null and recreates it first.
     */
    public DadoCadastroUsuario dadoCadastro;
    public String serverResponse = "";
    public ProgressDialog progressDialog = null;
    public final Handler handler = new Handler();
    public TextView errorTextView;
    public CountryCodePicker countryCodePicker;
    public String origem;
    public String userId;
    public com.facebook.internal.i_2 callbackManager;
    public SharedPreferences sharedPreferences;
    public SharedPreferencesHelper preferencesHelper;
    public SharedPreferencesHelper databasePreferencesHelper;
    public final RegistrarResultRunnable firstListener = new RegistrarResultRunnable(this, 0);
    public final RegistrarResultRunnable secondListener = new RegistrarResultRunnable(this, 1);

    /**
     * Gives dadoCadastro a non-null start; onCreate overwrites it with the saved record.
     */
    public RegistrarActivity() {
        this.dadoCadastro = new DadoCadastroUsuario();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come only from the data extras, so a null data intent, or one without
        // stAceitouTermoDeuso set to true, never starts a registration.
        Bundle results = data != null ? data.getExtras() : null;

        if (requestCode == 501) {
            // GoogleSignIn results
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, which ends
                // in the first catch with a toast and the status code logged.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Signed in successfully
                String emailTxt = account.getEmail();
                String nomeTxt = account.getDisplayName();
                String providerUserId = account.getId();
                // Só preenche quando a conta traz e-mail, nome e id
                if (emailTxt != null && nomeTxt != null && providerUserId != null) {
                    // Recreated here because onCreate may have left it null when no saved record
                    // was parsed.
                    if (this.dadoCadastro == null)
                        this.dadoCadastro = new DadoCadastroUsuario();
                    // Password and mobile are cleared, origin becomes "2" and the country code
                    // comes from the picker's current selection. fillFields then sees origin "2"
                    // and locks the social fields.
                    this.dadoCadastro
                            .setDsEmail(emailTxt)
                            .setDsSenha("")
                            .setCdOrigem("2")
                            .setDsNome(nomeTxt)
                            .setProviderUserId(providerUserId)
                            .setNrCelular("")
                            .setPaisCelular(this.countryCodePicker.getSelectedCountryCode());
                    this.fillFields(this.dadoCadastro);
                    // As the login's register link: the terms come first, and their answer (506) creates the account.
                    Intent termos = new Intent(this, LgpdActivity.class);
                    termos.putExtra("stMostrarToolbar", false);
                    termos.putExtra("stMostrarBotoes", true);
                    this.startActivityForResult(termos, 506);
                }
            } catch (ApiException e) {
                // The L-prefixed texts tell the two failure toasts apart.
                Toast.makeText(self, "L269: "+getString(R.string.erro_conexao), Toast.LENGTH_LONG).show();
                Log.e("TAG_GOOGLE Err", e.getMessage());
                Log.e("TAG_GOOGLE Err",Integer.toString(e.getStatusCode()));
            } catch (Exception e) {
                Toast.makeText(self, "L274: "+getString(R.string.erro_conexao), Toast.LENGTH_LONG).show();
            }
        } else if ((requestCode == 507 || requestCode == 506) &&
                results != null && results.containsKey("stAceitouTermoDeuso") && results.getBoolean("stAceitouTermoDeuso")) {
            progressDialog = ProgressDialog.show(self, getResources().getString(R.string.aguarde),
                    getResources().getString(R.string.enviando_dados_servidor), true, true,
                    new DialogCancelListener(10));

            // Overrides the cancelable flag passed to show, so the back key cannot dismiss the
            // dialog while the request runs.
            progressDialog.setCancelable(false);

            // Arguments are positional: service address, email, password, "1", name, provider user
            // id, mobile and country code. Values are read from the views that fillFields filled,
            // so edits the user made are the ones sent. A fresh record is used for the provider id
            // when dadoCadastro is null.
            new RegistrarRequestTask(RegistrarActivity.this, 1).execute(new String[]{
                    "https://api.example/WsApp/ws.asmx/CriaUsuario",
                    emailEditText.getText().toString(),
                    senhaEditText.getText().toString(),
                    "1",
                    nomeEditText.getText().toString(),
                    (dadoCadastro != null ? dadoCadastro : new DadoCadastroUsuario()).getProviderUserId(),
                    celularEditText.getText().toString(),
                    countryCodePicker.getSelectedCountryCode()});
        }

        // Runs for every request code after the branches above, so callbackManager receives
        // results even when a branch has already handled them.
        if (callbackManager != null)
            callbackManager.a(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExecutorHub.init(getApplicationContext());
        setContentView(R.layout.activity_registrar);

        Context context = getApplicationContext();
        // Gives progressDialog a value before any request; onActivityResult replaces it with a
        // dialog built on this activity.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesHelper = new SharedPreferencesHelper(sharedPreferences);
        databasePreferencesHelper = new SharedPreferencesHelper(DbSharedPreference.getHelper(getApplicationContext()).getWritableDatabase());

        this.emailEditText = (EditText)this.findViewById(R.id.editTxtUsuarioEmail);
        this.nomeEditText = (EditText)this.findViewById(R.id.editTxtUsuarioNome);
        this.senhaEditText = (EditText)this.findViewById(R.id.editTxtUsuarioSenhat);
        this.celularEditText = (EditText)this.findViewById(R.id.editTxtUsuarioCelular);
        this.errorTextView = (TextView)this.findViewById(R.id.labelRegistrarError);

        this.countryCodePicker = (CountryCodePicker) this.findViewById(R.id.ccp);
        // BR is made the default and applied at once, before fillFields may switch the picker to
        // the saved country code.
        this.countryCodePicker.registerCarrierNumberEditText(celularEditText);
        this.countryCodePicker.setDefaultCountryUsingNameCode("BR");
        this.countryCodePicker.resetToDefaultCountry();

        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        ActionBar actionBar = this.getSupportActionBar();
        // Throws NullPointerException at once if the toolbar did not produce an action bar.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Gson returns null for a null or empty JSON string, so dadoCadastro can be null after
        // this line.
        this.dadoCadastro = this.gson.fromJson(this.preferencesHelper.getDadosUsuario(), DadoCadastroUsuario.class);
        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("email")) {
                this.isSocialLogin = true;
                String email = extras.getString("email", "");
                String nome = extras.getString("nome", "");
                // Origin falls back to "1" when the extras carry an email but no origin.
                this.origem = extras.getString("origem", "1");
                this.userId = extras.getString("userId", "");

                if (this.dadoCadastro == null)
                    this.dadoCadastro = new DadoCadastroUsuario();

                // Reatribui com o login social
                this.dadoCadastro
                        .setDsNome(nome)
                        .setCdOrigem(this.origem)
                        .setProviderUserId(this.userId)
                        .setDsEmail(email)
                        .setDsSenha("");

                // Locks the fields now for origins 2 and 3. fillFields at the end checks the same
                // origins and locks them again.
                if (origem.equals("2") || origem.equals("3")) {
                    this.lockSocialFields();
                }
            }
        }

        // Monta as opções de login a partir das opções padrão
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        // Signing out of the fresh client clears any cached account, so the next Google sign-in
        // asks for an account instead of reusing the last one.
        signInClient.signOut();

        findViewById(R.id.btnCadastrarGoogle).setOnClickListener(new MultiActionClickListener(1, this, signInClient));
        findViewById(R.id.btnJaSouCliente).setOnClickListener(new RegistrarClickListener(this, 0));
        findViewById(R.id.btnCriarConta).setOnClickListener(new RegistrarClickListener(this, 1));

        // With no saved data and no extras, dadoCadastro is null here and the views stay empty.
        this.fillFields(this.dadoCadastro);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    // Bloqueia os campos preenchidos pelo login social
    public final void lockSocialFields() {
        this.emailEditText.setEnabled(false);
        this.nomeEditText.setEnabled(false);

        // GONE collapses the password and error views, while the mobile and country frames below
        // use INVISIBLE and keep their space in the layout.
        this.senhaEditText.setVisibility(View.GONE);
        this.errorTextView.setVisibility(View.GONE);

        ((FrameLayout)findViewById(R.id.frameLayoutUsuarioCelular)).setVisibility(View.INVISIBLE);
        ((FrameLayout)findViewById(R.id.frameLayoutSpinner)).setVisibility(View.INVISIBLE);

        TextView titulo = (TextView)findViewById(R.id.textTitRegistrar);
        titulo.setVisibility(View.VISIBLE);
        titulo.setText(this.getResources().getString(R.string.label_simplificar_cadastro));
    }

    /**
     * Copies the record into the form; a null record leaves every view untouched.
     */
    public final void fillFields(DadoCadastroUsuario dadoCadastro) {
        if(dadoCadastro != null) {
            this.nomeEditText.setText(dadoCadastro.getDsNome());
            this.celularEditText.setText(dadoCadastro.getNrCelular());
            this.emailEditText.setText(dadoCadastro.getDsEmail());
            this.senhaEditText.setText(dadoCadastro.getDsSenha());

            if (dadoCadastro.getCdPaisCelular() != null) {
                // parseInt turns a code such as "55" into 55 for the picker; a non-numeric code
                // throws NumberFormatException.
                this.countryCodePicker.setCountryForPhoneCode(Integer.parseInt(dadoCadastro.getCdPaisCelular()));
            }

            // getCdOrigem must be non-null here, since equals is called on it.
            if (dadoCadastro.getCdOrigem().equals("3") || dadoCadastro.getCdOrigem().equals("2")) {
                this.lockSocialFields();
            }
        }
    }

    /**
     * Static so callers that hold only the activity can end registration. It closes a showing
     * dialog, sends the typed email to ConfirmarEmailActivity and finishes this screen, so the
     * back key does not return to the form.
     */
    public static void goToConfirmarEmail(RegistrarActivity activity) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        Intent intent = new Intent(activity.self, ConfirmarEmailActivity.class);
        intent.putExtra("email", activity.emailEditText.getText().toString());
        activity.startActivity(intent);
        activity.finish();
    }
}
