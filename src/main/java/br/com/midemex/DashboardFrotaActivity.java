/*
 * Fleet-user dashboard. On create it sets up two preference helpers (default SharedPreferences and
 * a database-backed store), the candidatura list, the navigation drawer, and the click and
 * pull-to-refresh listeners, then starts the HTTP load through loadDashboard. processCandidaturas
 * records the filiais of a candidatura list. It then either opens MideMex for a single candidatura
 * or queues the list and asks SincronizarRadio to synchronize the first entry.
 * proceedWithCandidatura turns the candidatura XML into a comma-separated list of pending field
 * codes, then opens the first field's module or the finished-candidatura screen. The drawer menu
 * handles logout, device info, and the about and LGPD screens.
 */
package br.com.midemex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.MultiTypeAdapter;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.DbSharedPreference;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.Candidatura;
import br.com.midemex.model.DadoAcessoTerminal;
import br.com.midemex.util.ChatScreen;
import br.com.midemex.util.XmlUtils;
import app.callbacks.CallbackAdapter2;
import br.com.midemex.util.CandidaturaUtils;
import app.dispatch.DispatchTask;
import app.callback.ResultCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Dashboard for fleet users. It binds the candidatura list, drawer and click listeners on create,
 * then loads the dashboard. It routes either into the candidatura flow or to MideMex.
 */
public class DashboardFrotaActivity extends androidx.appcompat.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

  public SwipeRefreshLayout swipeRefreshLayout;

  public DrawerLayout drawerLayout;

  public CardView cardFirst;
  public CardView cardSecond;

  public Button actionButton;

  public TextView helpTextView;
  public MultiTypeAdapter candidaturaAdapter;
  public SharedPreferences preferences;
  public SharedPreferencesHelper appPreferences;
  public SharedPreferencesHelper databasePreferences;
  /**
   * Read from appPreferences in onCreate; dsLogin and dsNome feed the drawer header, the greeting
   * placeholder and the extras sent by openCandidatarRadio.
   */
  public Map<String, String> loginData;
  public String userId;
  public String cachedValue;

  public final Handler handler = new Handler();
  public final ArrayList<Candidatura> pendingCandidaturas = new ArrayList<>();
  /**
   * Refilled by processCandidaturas with the whole candidatura list; its first entry is the one
   * passed to requestCandidatura.
   */
  public final ArrayList<Candidatura> candidaturaQueue = new ArrayList<>();
  public final DashboardFrotaActivity self = this;
  public ProgressDialog progressDialog = null;
  public AlertDialog alertDialog = null;
  /**
   * Created in onCreate; requestCandidatura uses it, so it must not run before onCreate.
   */
  public br.com.midemex.util.SincronizarRadio candidaturaApi = null;
  /**
   * Device id taken from XmlUtils.getDeviceId in onCreate and sent with every synchronization
   * request.
   */
  public String deviceLogin = "";
  /**
   * Set from radioFilialSync.getFiliais() in onCreate; processCandidaturas declares a local
   * StringBuilder with the same name and does not touch this field.
   */
  public List filiaisRadios = new ArrayList<>();
  public ChatScreen radioFilialSync = null;
  public final CandidaturaLoadTask syncCallback = new CandidaturaLoadTask(this);
  public final DispatchTask refreshTask = new DispatchTask(25, this);

  /**
   * Clears all candidatura data stored in the preferences.
   *
   * @param activity the activity whose preferences are cleared
   */
  public static void clearCandidaturaPreferences(DashboardFrotaActivity activity) {
    // Each candidatura JSON key is set to an empty string, while cdTipoCondutor, stored as an
    // integer, is set to -1.
    activity.appPreferences.setPreference("jsonEnderecoCandidatura", "");
    activity.appPreferences.setPreference("jsonCpfCandidatura", "");
    activity.appPreferences.setPreference("jsonCnhCandidatura", "");
    activity.appPreferences.setPreference("jsonRgCandidatura", "");
    activity.appPreferences.setPreference("jsonRenavamCandidatura", "");
    activity.appPreferences.setPreference("jsonApoliceSeguroCandidatura", "");
    activity.appPreferences.setPreference("jsonAntecedentesPenaisCandidatura", "");
    activity.appPreferences.setPreference("jsonEquidadeGeneroCandidatura", "");
    activity.appPreferences.setPreference("jsonExameToxicologicoCandidatura", "");
    activity.appPreferences.setPreference("jsonAnttCandidatura", "");
    activity.appPreferences.setPreference("jsonDimensaoVeiculoCandidatura", "");
    activity.appPreferences.setPreference("jsonDadoAdicionalCandidatura", "");
    activity.appPreferences.setPreference("cdTipoCondutor", Integer.valueOf(-1));
    activity.appPreferences.setPreference("jsonRegistroCondutorCandidatura", "");
    activity.appPreferences.setPreference("jsonDadosAdicionaisVeiculo", "");
  }

  /**
   * Parses the candidatura XML, extracts the CdTipoCampoCandidatura
   * values joined by comma, and saves them to preferences. Afterwards either
   * opens the first pending field or shows the finished candidatura screen.
   *
   * @param activity the dashboard activity
   * @param json the XML response with the candidatura fields
   */
  public static void proceedWithCandidatura(DashboardFrotaActivity activity, String json) {
    final DashboardFrotaActivity act = activity.self;

    StringBuilder candidatura = new StringBuilder();
    try {
      // An empty response is shown as a read error; nothing is appended, so the finally block then
      // opens the finished-candidatura screen.
      if (!json.equals("")) {
        Element docEle = XmlUtils.parseXml(json);
        NodeList candidaturaCampoList = docEle.getElementsByTagName("ObListaPessoaMotoristaCandidaturaCampo");
        int listenerListSize = candidaturaCampoList.getLength();

        if (listenerListSize > 0) {
          for (int i = 0; i < listenerListSize; i++) {
            // The i-th CdTipoCampoCandidatura in the whole document is read once per list entry,
            // and values are joined with commas, e.g. codes 3, 7 and 12 become "3,7,12".
            String value = docEle.getElementsByTagName("CdTipoCampoCandidatura").item(i).getChildNodes().item(0).getNodeValue();
            if (!candidatura.toString().equals("")) {
              value = "," + value;
            }
            candidatura.append(value);
          }
          activity.appPreferences.setPreference("prefCamposCandidatura", candidatura.toString());
        } else {
          // No field entries clears the stored list; the joined string stays empty, so the finally
          // block treats the candidatura as finished.
          activity.appPreferences.setPreference("prefCamposCandidatura", "");
        }
      } else {
        Context context = act;
        Toast.makeText(context, activity.getResources().getString(R.string.erroLerCandidatura), Toast.LENGTH_LONG).show();
      }
    } catch (Exception exc) {
      // Any parse or lookup failure gives the same read-error toast as an empty response.
      Context context = act;
      Toast.makeText(context, activity.getResources().getString(R.string.erroLerCandidatura), Toast.LENGTH_LONG).show();
    } finally {
      // Runs after success and failure alike. A non-empty joined string means fields remain, so
      // CandidaturaUtils opens the module of the first code read back from preferences. Otherwise
      // CandidaturaFinalizadaActivity is started and this activity closes.
      if (!candidatura.toString().equals("")) {
        List<String> camposParaApontar = activity.appPreferences.getCamposCandidatura();

        CandidaturaUtils tarefa = new CandidaturaUtils(camposParaApontar, activity);
        tarefa.abrirModulo(camposParaApontar.get(0));
      } else {
        List<String> _args = new ArrayList<>();
        activity.startActivity(new Intent(activity, CandidaturaFinalizadaActivity.class));
        activity.finish();
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dashboard_frota);

    Context context = getApplicationContext();
    // appPreferences works on the default SharedPreferences for app-wide keys. databasePreferences
    // works on the DbSharedPreference SQLite database, whose setPreference takes a filial id, as
    // used for prefDadoTerminal and prefLogou.
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
    appPreferences = new SharedPreferencesHelper(preferences);

    SQLiteDatabase writableDatabase;

    DbSharedPreference helper = DbSharedPreference.getHelper(getApplicationContext());
    writableDatabase = helper.getWritableDatabase();
    databasePreferences = new SharedPreferencesHelper(writableDatabase);

    Context _ctx = getApplicationContext();
    progressDialog = new ProgressDialog(_ctx);
    progressDialog.setCancelable(false);

    // Clears any pending field list left from an earlier run before the dashboard loads.
    appPreferences.setPreference("prefCamposCandidatura", "");

    // radioFilialSync must exist before getFiliais below and before processCandidaturas, which
    // writes through its preferencesHelper.
    radioFilialSync = new ChatScreen(this);
    candidaturaApi = new br.com.midemex.util.SincronizarRadio(self, preferences);
    deviceLogin = XmlUtils.getDeviceId(self);
    filiaisRadios = radioFilialSync.getFiliais();

    ArrayList emptyList = new ArrayList<>();
    candidaturaAdapter = new MultiTypeAdapter(
      emptyList,
      this,
      5
    );
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
    RecyclerView candidaturaList = (RecyclerView) findViewById(R.id.recycler_candidatura_list);
    candidaturaList.setLayoutManager(layoutManager);
    candidaturaList.setAdapter(candidaturaAdapter);

    cardFirst = (CardView) findViewById(R.id.cardFirst);
    cardSecond = (CardView) findViewById(R.id.cardSecond);
    actionButton = (Button) findViewById(R.id.action_button);
    helpTextView = (TextView) findViewById(R.id.txtHelp);

    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarPrincipal);
    setSupportActionBar(toolbar);

    ActionBarDrawerToggle toggle =
      new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);

    // Draw the drawer toggle icon in white
    DrawerArrowDrawable arrowDrawable = toggle.getDrawerArrowDrawable();
    Paint arrowPaint = arrowDrawable.getPaint();
    // As an ARGB int, -1 is 0xFFFFFFFF, opaque white; the drawable is only invalidated when the
    // colour actually changes.
    if (-1 != arrowPaint.getColor()) {
      arrowPaint.setColor(-1);
      arrowDrawable.invalidateSelf();
    }

    drawerLayout.addDrawerListener(toggle);
    // syncState runs after the listener is added so the icon matches the drawer's current open or
    // closed state.
    toggle.syncState();

    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    // loginData must be read before the header and greeting below use it.
    this.loginData = appPreferences.getDadosLogin();
    this.userId = appPreferences.getUserId();

    View headerLayout = navigationView.getHeaderView(0);

    TextView textEmailUsuarioNav = (TextView) headerLayout.findViewById(R.id.textEmailUsuarioNav);
    textEmailUsuarioNav.setText(this.loginData.get("dsLogin"));

    TextView textNomeUsuarioNav = (TextView) headerLayout.findViewById(R.id.textNomeUsuarioNav);
    textNomeUsuarioNav.setText(this.loginData.get("dsNome"));

    // The @nome@ placeholder in the greeting is replaced only when a name is stored; otherwise the
    // layout text is left unchanged.
    if (this.loginData.get("dsNome") != null) {
      TextView messageTextView = (TextView) findViewById(R.id.msgDash);
      String originalText = messageTextView.getText().toString();
      messageTextView.setText(originalText.replace("@nome@", this.loginData.get("dsNome")));
    }

    // Each of the four clickable views gets its own DashboardFrotaClickListener, built with a
    // distinct index from 0 to 3.
    findViewById(R.id.txtCandidatar).setOnClickListener(new DashboardFrotaClickListener(this, 0));

    // OnClick of actionButton
    actionButton.setOnClickListener(new DashboardFrotaClickListener(this, 1));

    // OnClick of helpTextView
    helpTextView.setOnClickListener(new DashboardFrotaClickListener(this, 2));

    findViewById(R.id.txtAtualizar).setOnClickListener(new DashboardFrotaClickListener(this, 3));

    // Define o callback para o efeito de pull to refresh
    this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    this.swipeRefreshLayout.setOnRefreshListener(
      new ResultCallback(27, this)
    );

    // Loading starts before the permission requests below, which are asynchronous, so it does not
    // wait for the user's answers.
    loadDashboard();

    // checkSelfPermission returns 0 (PERMISSION_GRANTED) when a permission is held; both location
    // permissions are requested together if either one is missing.
    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != 0
      || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
      String[] permissions;
      permissions = new String[]{
        android.Manifest.permission.ACCESS_COARSE_LOCATION,
        android.Manifest.permission.ACCESS_FINE_LOCATION
      };
      ActivityCompat.requestPermissions(this, permissions, 100);
    }

    final String _permissao = android.Manifest.permission.READ_PHONE_STATE;
    boolean flg_mostrarMsg = (!(XmlUtils.hasPermission(self, _permissao)));

    if (flg_mostrarMsg) {
      // The phone-state request is skipped once setPerguntaPermissaoPhoneState holds anything but
      // "true"; a missing key counts as "true".
      String perguntarPermissao = preferences.getString("setPerguntaPermissaoPhoneState", "true");
      if (perguntarPermissao.equals("true")) {
        XmlUtils.requestPermission(this, "phoneState", 513);
      }
    }
  }

  public final void loadDashboard() {
    // Shows the progress bar and hides the content while the request runs.
    ProgressBar loadingBar = (ProgressBar) self.findViewById(R.id.scrollviewRecuperarSenhaLoading);
    LinearLayout mainContent = (LinearLayout) self.findViewById(R.id.scrollviewRecuperarSenha);
    if (loadingBar != null || mainContent != null) {
      loadingBar.setVisibility(View.VISIBLE);
      mainContent.setVisibility(View.GONE);
    }

    // HttpPostTask is built with mode 1 and run with the user id as its only parameter.
    HttpPostTask httpTask = new HttpPostTask(this, 1);
    String[] params = {this.userId};
    httpTask.execute(params);
  }

  /**
   * Stores the terminal access data of the candidatura, if present,
   * in the preferences of its filial.
   *
   * @param candidatura the candidatura holding the terminal data
   */
  public final void saveTerminalData(Candidatura candidatura) {
    // Only candidaturas carrying terminal access data are stored. The copy keeps login and
    // password, sets stLembrarDados to true, is serialized with Gson and is saved as a string
    // under prefDadoTerminal for the candidatura's filial id.
    if (candidatura.getDadoAcessoTerminal() != null) {
      DadoAcessoTerminal dadosTerminal = new DadoAcessoTerminal.DadoAcessoTerminalBuilder()
        .setDsLoginTerminal(candidatura.getDadoAcessoTerminal().getDsLoginTerminal())
        .setDsSenhaTerminal(candidatura.getDadoAcessoTerminal().getDsSenhaTerminal())
        .setStLembrarDados(Boolean.TRUE)
        .build();
      Gson gson = new Gson();
      String jsonTerminal = gson.toJson(dadosTerminal);

      databasePreferences.setPreference(Integer.toString(candidatura.getRadioTaxi().getCdFilial()), "prefDadoTerminal", "string", jsonTerminal);
    }
  }

  public final void openCandidatarRadio(int cdTipoAtividade) {
    String email = this.loginData.get("dsLogin");
    Intent intent = new Intent(this, CandidatarRadioActivity.class);
    // Extras are attached only when a non-empty login is stored; without one,
    // CandidatarRadioActivity opens with no email, userId or cdTipoAtividade.
    if (email != null && !email.equals("")) {
      intent.putExtra("email", email);
      intent.putExtra("userId", userId);
      intent.putExtra("cdTipoAtividade", cdTipoAtividade);
    }
    startActivity(intent);
  }

  public final void showRadioChoice(int cdTipoAtividade) {
    // A positive cdTipoAtividade skips the choice dialog; zero or a negative value shows
    // dialog_candidatar instead.
    if (cdTipoAtividade > 0) {
      openCandidatarRadio(cdTipoAtividade);
    } else {
      Dialog dialogOpcoes = new Dialog(this);
      dialogOpcoes.setContentView(R.layout.dialog_candidatar);
      // Full width, with height wrapping the content.
      dialogOpcoes.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

      dialogOpcoes.show();
      // The views are looked up after show(); the continue button's listener is given the radio
      // group and the dialog.
      Button btnContinuar = (Button) dialogOpcoes.findViewById(R.id.btnContinuarCandidatarRadio);
      RadioGroup rgOpcoes = (RadioGroup) dialogOpcoes.findViewById(R.id.rgCandidatura);

      btnContinuar.setOnClickListener(
        new MultiActionClickListener2(
          this,
          rgOpcoes,
          dialogOpcoes,
          1
        )
      );

    }
  }

  public final void openMideMex() {
    // prefIgnorarDashboardFrota becomes "true" here and logout resets it to "false". NEW_TASK with
    // CLEAR_TASK empties the back stack, so Back from MideMex does not return to this screen.
    appPreferences.setPreference("prefIgnorarDashboardFrota", "true");
    Intent i = new Intent(this, br.com.midemex.MideMex.class);
    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(i);
    finish();
  }

  public final void processCandidaturas(ArrayList<Candidatura> candidaturas) {
    ChatScreen radioFilial = radioFilialSync;

    // Filial ids are joined with "|", e.g. filiais 10, 20 and 30 give "10|20|30", stored as
    // filiaisRadiosSincronizadas.
    StringBuilder filiaisRadios = new StringBuilder();
    for (int i = 0; i < candidaturas.size(); i++) {
      Candidatura candidatura = candidaturas.get(i);
      filiaisRadios.append(candidatura.getRadioTaxi().getCdFilial());

      if (i < candidaturas.size() - 1) {
        filiaisRadios.append("|");
      }
    }

    radioFilial.preferencesHelper.setPreference("filiaisRadiosSincronizadas", filiaisRadios.toString());
    // With fewer than two candidaturas, both stored lists are emptied. With more,
    // saveAllCandidaturas gets the full list and saveCandidaturas gets it without its first entry;
    // for filiais 10, 20 and 30 that is 20 and 30.
    if (candidaturas.size() < 2) {
      radioFilial.saveCandidaturas(new ArrayList<>());
      radioFilial.saveAllCandidaturas(new ArrayList<>());
    } else {
      ArrayList<Candidatura> todasCandidaturas = new ArrayList<>();
      todasCandidaturas.addAll(candidaturas);
      radioFilial.saveAllCandidaturas(todasCandidaturas);

      todasCandidaturas.remove(0);
      radioFilial.saveCandidaturas(todasCandidaturas);
    }

    // A single candidatura goes straight to MideMex. Otherwise the queue is refilled from the
    // list and its first entry is requested.
    if (candidaturas.size() == 1) {
      openMideMex();
    } else {
      this.candidaturaQueue.clear();
      this.candidaturaQueue.addAll(candidaturas);
      requestCandidatura(this.candidaturaQueue.get(0));
    }
  }

  /**
   * Requests the synchronization of the given candidatura.
   *
   * @param candidatura The candidatura to be syncronized.
   */
  public final void requestCandidatura(Candidatura candidatura) {
    // The dispatch person id and the filial id go as strings, together with the device id and
    // false as the first argument; the reply goes to a CallbackAdapter2 built with index 4 and
    // this candidatura.
    String cdPessoaDespacho = Integer.toString(candidatura.getCdPessoaDespacho());
    String cdFilial = Integer.toString(candidatura.getRadioTaxi().getCdFilial());
    CallbackAdapter2 currentRefreshObject = new CallbackAdapter2(4, this, candidatura);
    candidaturaApi.getListaSincronizacao(false, cdPessoaDespacho, cdFilial, this.deviceLogin, currentRefreshObject);
  }

  @Override
  public final boolean onNavigationItemSelected(MenuItem item) {
    final DashboardFrotaActivity act = self;

    switch (item.getItemId()) {
      case R.id.item_exit:
        // Logout clears login data, user id, current filial, the skip-dashboard flag, the
        // candidatura resource list and the synchronized filiais.
        appPreferences.setPreference("prefDadosLogin", "");
        appPreferences.setPreference("prefUsuarioLogado", "false");
        appPreferences.setPreference("prefUserId", "");

        appPreferences.setPreference("prefCdFilialAtual", "");
        appPreferences.setPreference("prefIgnorarDashboardFrota", "false");
        appPreferences.setPreference("recursoCandidaturas", "");
        appPreferences.apagarFiliaisRadiosSincronizadas();

        SharedPreferences _preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferencesHelper _preferencias = new SharedPreferencesHelper(_preferences);

        DbConnector dbConnector = DbConnector.getHelper(this);
        SQLiteDatabase db_instance = dbConnector.getWritableDatabase();

        DbSharedPreference fontPref = DbSharedPreference.getHelper(this);
        // db_instance is reassigned to the DbSharedPreference database, which holds the per-filial
        // preferences used below.
        db_instance = fontPref.getWritableDatabase();

        SharedPreferencesHelper dbPreferences = new SharedPreferencesHelper(db_instance);

        List<String> filiais = dbPreferences.getFiliaisSincronizacoes();
        // Each synchronized filial gets prefLogou set as int "0"; after that, databasePreferences
        // erases all base preferences.
        for (int i = 0; i < filiais.size(); i++) {
          dbPreferences.setPreference(filiais.get(i), "prefLogou", "int", "0");
        }
        databasePreferences.apagarTodasPreferenciasBases();

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish() removes the dashboard, so Back from the login screen does not return to it.
        finish();

        break;
      case R.id.item_share:
        try {
          ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialog20);

          // The dialog theme follows prefFontSizeKey: "1", "2" and "3" pick AlertDialog23,
          // AlertDialog27 and AlertDialog30; any other value keeps AlertDialog20.
          String fontePref = preferences.getString("prefFontSizeKey", "");

          if (fontePref.equals("1"))
            ctw = new ContextThemeWrapper(this, R.style.AlertDialog23);
          if (fontePref.equals("2"))
            ctw = new ContextThemeWrapper(this, R.style.AlertDialog27);
          if (fontePref.equals("3"))
            ctw = new ContextThemeWrapper(this, R.style.AlertDialog30);

          AlertDialog.Builder builderInfo = new AlertDialog.Builder(ctw);
          String deviceLogin = XmlUtils.getDeviceId(act);

          Resources res = act.getResources();
          // infoApp is a format string filled in with the device id.
          String infoApp = String.format(res.getString(R.string.infoApp), deviceLogin);

          builderInfo.setMessage(infoApp);
          builderInfo.setNegativeButton(res.getString(R.string.okButtonModal), new DialogButtonListener(
            1
          ));
          builderInfo.setTitle(res.getString(R.string.textInformacoes));
          builderInfo.show();
        } catch (Exception e) {
          // Any failure while building or showing the info dialog becomes an erroShareApp toast.
          Context context = act;
          Resources res = act.getResources();
          Toast.makeText(context, res.getString(R.string.erroShareApp), Toast.LENGTH_LONG).show();
        }
        break;

      case R.id.item_about:
        // A progress dialog that is showing is dismissed before another screen opens; the LGPD
        // branch does the same.
        Dialog dg3 = progressDialog;
        if (null != dg3 && dg3.isShowing()) {
          dg3.dismiss();
        }

        Intent itAbout = new Intent(act, SobreAppActivity.class);
        startActivity(itAbout);
        break;
      case R.id.item_lgpd:
        Dialog dg4 = progressDialog;
        if (null != dg4 && dg4.isShowing()) {
          dg4.dismiss();
        }

        Intent itLgpd = new Intent(act, LgpdActivity.class);
        // The LGPD screen opens with its toolbar shown and its buttons hidden.
        itLgpd.putExtra("stMostrarToolbar", true);
        itLgpd.putExtra("stMostrarBotoes", false);
        startActivity(itLgpd);
        break;

    }
    // The drawer is closed after any item, including ones no case handles.
    if ((drawerLayout).isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    }
    // Returning false leaves the tapped item unhighlighted in the NavigationView.
    return false;
  }
}
