/*
 * Runs the CNH step of the signup flow. It reads the stored signup record from shared preferences
 * as JSON and prefills the form fields, date buttons and document preview from it. On back or up
 * navigation, saveCnhData writes the form back into that record and replaces this screen with the
 * CPF screen. onCreate gives each widget a small listener object that takes this activity and a
 * numeric mode, queues the state and city loads on a single-thread executor, and reads issuing
 * bodies from a local SQLite table. The selectedCidade, selectedEstado and selectedOrgaoEmissor
 * fields are shared by onCreate, processDocument and the listeners, and saveCnhData reads the city
 * and state ones.
 */
package br.com.midemex;

import androidx.appcompat.app.ActionBar;
import app.device.DocumentUtils;
import app.form.listeners.ItemSelectedListener;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.SignUpBackCallback;

import app.adapter.CodeSpinnerAdapter;
import app.adapter.LocationAdapter;
import app.adapter.OrgaoEmissorAdapter;

import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.CategoriaCNH;
import br.com.midemex.model.Cidade;
import br.com.midemex.model.Cnh;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.DadoCadastroUsuario;
import br.com.midemex.model.Documento;
import br.com.midemex.model.Estado;
import br.com.midemex.model.OrgaoEmissorCNH;
import br.com.midemex.model.TipoDocumento;
import br.com.midemex.service.RegistrarUsuarioService;
import br.com.midemex.util.FieldValidator;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class UsuarioCnhActivity extends DocumentCaptureActivity {
    public static final int defaultMode = 0;
    /**
     * Explicit reference to this activity, used where an activity context is passed, as for the
     * date pickers and runOnUiThread.
     */
    public final UsuarioCnhActivity activity = this;
    public CheckBox eaeCheckBox;
    public EditText documentInput, prontuarioInput;
    public AutoCompleteTextView  orgaoInput, cityInput, stateInput;
    public ImageView documentImage;
    public DatePickerDialog validityDatePicker, firstLicenseDatePicker, issueDatePicker;
    public Button continueButton , validityDateButton, firstLicenseDateButton, issueDateButton;
    public FieldValidator countdownTimer;
    public CategoriaCNH categoria;
    public Bitmap documentBitmap;
    /**
     * Set from a pick or looked up from typed text. While null, saveCnhData stores a placeholder
     * with code -1 and the typed name instead.
     */
    public Cidade selectedCidade;
    public Estado selectedEstado;
    public OrgaoEmissorCNH selectedOrgaoEmissor;

    public SharedPreferencesHelper preferencesHelper;
    /**
     * One worker thread, so the two location loads queued in onCreate run one after the other,
     * never at the same time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Gson gson = new Gson();
    public Spinner categoriaSpinner;
    public AlertDialog alertDialog;
    /**
     * Replaced in onCreate by the fixed five categories.
     */
    public ArrayList<CategoriaCNH> categorias = new ArrayList<>();
    public CodeSpinnerAdapter categoriaAdapter;
    public final ArrayList<OrgaoEmissorCNH> orgaos = new ArrayList<>();
    public OrgaoEmissorAdapter orgaoAdapter;
    /**
     * The whole signup record, stored under the jsonDadosUsuario preference. This screen replaces
     * only its CNH part.
     */
    public DadoCadastroUsuario dadoCadastro = new DadoCadastroUsuario();
    /**
     * While empty, saveCnhData takes the document number from documentInput instead.
     */
    public String documentNumber = "";
    public final RegistrarUsuarioService registrarService = new RegistrarUsuarioService();
    public final ArrayList<Cidade> cidades = new ArrayList<>();
    public final ArrayList<Estado> estados = new ArrayList<>();
    public LocationAdapter cityAdapter;
    public LocationAdapter stateAdapter;
    /**
     * Set in onCreate from the system configuration, for example "pt_BR" or "es_AR". Any value
     * containing "es" selects the reduced form layout.
     */
    public String locale = "";

    /**
     * Calendar.MONTH is zero-based, so one is added before formatting. For example, day 5 with
     * month index 2 in year y gives "5/03/y".
     */
    public static String today() {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return formatDate(day, month+1, year);
    }

    /**
     * Pads only the month to two digits; day and year are written as given. So (5, 3, y) gives
     * "5/03/y" and (15, 11, y) gives "15/11/y".
     */
    public static String formatDate(final int day, final int month, final int year){
        return day + "/" + (month < 10 ? "0" + month : month) + "/" + year;
    }

    /**
     * Up does not return to a parent screen here. It saves the form and forwards to the CPF
     * screen, and returning true marks the event as handled.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        saveCnhData();
        return true;
    }
    /**
     * Builds a Cnh from the current widget state, stores it in the record, serialises the whole
     * record and then replaces this screen with the CPF screen. Dates are saved as the text their
     * buttons show.
     */
    public final void saveCnhData() {
        String nrDocumento =  documentNumber.isEmpty() ? documentInput.getText().toString() : documentNumber;
        // A city that was typed but never matched is kept as a placeholder with code -1 and the
        // typed name, so the text survives the round trip; the state below works the same way.
        Cidade cidade = selectedCidade == null
                ? new Cidade.CidadeBuilder().setCdCidade(-1).setDsCidade(cityInput.getText().toString()).build() : selectedCidade;
        Estado estado = selectedEstado == null
                ? new Estado.EstadoBuilder().setCdEstado(-1).setDsEstado(stateInput.getText().toString()).build() : selectedEstado;

        // capturedUri and mimeType are the capture state inherited from DocumentCaptureActivity,
        // restored in onCreate from the stored record when one exists.
        Documento doc = AppHelpers.newDocumentoBuilder(nrDocumento)
                .setPathDocumento(capturedUri)
                .setMimeType(mimeType)
                .setDataValidade(validityDateButton.getText().toString())
                .setDataEmissao(issueDateButton.getText().toString())
                .build();

        // The issuing body is saved as the field's text, not as selectedOrgaoEmissor. categoria is
        // taken from the field as it stands, since this method does not read the spinner.
        Cnh cnh = new Cnh.CnhBuilder()
                .setDocumento(doc)
                .setDtPrimeiraHabilitacao(firstLicenseDateButton.getText().toString())
                .setDtPrimeiraHabilitacao(firstLicenseDateButton.getText().toString())
                .setOrgarEmissor(orgaoInput.getText().toString())
                .setNrProntuario(prontuarioInput.getText().toString())
                .setEae(eaeCheckBox.isChecked())
                .setCategoria(categoria)
                .setEstadoEmissor(estado)
                .setCidadeEmissora(cidade)
                .build();

        // Only the CNH part is replaced; any other parts already loaded into the record, such as
        // the CPF, are written back unchanged.
        dadoCadastro.setCnh(cnh);
        String formatJson = gson.toJson(dadoCadastro);
        // The CPF screen writes the whole record under this same key.
        preferencesHelper.setPreference("jsonDadosUsuario", formatJson);

        Intent intent = new Intent(this, UsuarioCpfActivity.class);
        startActivity(intent);
        // finish removes this screen, so back from the CPF screen does not return here.
        finish();
    }

    /**
     * Back also saves the form and moves forward to the CPF screen instead of leaving the flow.
     */
    @Override
    public final void onBackPressed() {
        saveCnhData();
    }

    /**
     * The order of steps matters. The stored record is parsed before any widget is filled, and the
     * adapters exist before the location tasks are queued. The issuing-body list is filled from
     * SQLite before the saved issuing body is looked up in it near the end.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario_cnh);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBarHandle = getSupportActionBar();
        // Throws a NullPointerException at once if the theme gives no action bar, because the next
        // call needs one.
        Objects.requireNonNull(actionBarHandle);
        actionBarHandle.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        // The device-wide system locale, not the app's own resources, decides the layout branch
        // below.
        locale = Resources.getSystem().getConfiguration().locale.toString();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesHelper = new SharedPreferencesHelper(prefs);
        String dadoUsuario = preferencesHelper.getDadosUsuario();
        // Null when nothing is stored yet; an empty record then takes its place.
        dadoCadastro = gson.fromJson(dadoUsuario, DadoCadastroUsuario.class);
        if (dadoCadastro == null) {
            dadoCadastro = new DadoCadastroUsuario();
        }

        documentInput = findViewById(R.id.edtRG);
        prontuarioInput = findViewById(R.id.edtNumProntuario);
        orgaoInput = findViewById(R.id.edtOrgaoEmissor);
        eaeCheckBox = findViewById(R.id.checkboxCnhEae);
        documentImage = findViewById(R.id.imgDocumentoRG);
        cityInput = findViewById(R.id.edtEstadoEmissorPortaria);
        stateInput = findViewById(R.id.edtEstadoEmissor);

        ImageView image = findViewById(R.id.x);
        image.setOnClickListener(new UsuarioCnhClickListener(this, 3));

        // Both adapters wrap the shared cidades and estados lists, which are still empty at this
        // point. The third argument is a mode number: 0 for cities, 1 for states.
        cityAdapter = new LocationAdapter(this, cidades, 0);
        stateAdapter = new LocationAdapter(this, estados, 1);
        orgaoAdapter = new OrgaoEmissorAdapter(this, orgaos);

        validityDateButton = findViewById(R.id.btnValidade);
        validityDateButton.setOnClickListener(new UsuarioCnhClickListener(this, 5));
        firstLicenseDateButton = findViewById(R.id.btnPrimeiraHab);
        firstLicenseDateButton.setOnClickListener(new UsuarioCnhClickListener(this, 4));
        issueDateButton =findViewById(R.id.btnDtEmissao);
        issueDateButton.setOnClickListener(new UsuarioCnhClickListener(this, 6));

        // A fixed list with codes 1 to 5 for A to E, built here rather than loaded.
        // indexOfCategoria later maps a saved category back to its spinner position.
        categorias = new ArrayList<>();
        categorias.add(new CategoriaCNH.CategoriaCNHBuilder().setCdCategoria(1).setDsCategoria("A").build());
        categorias.add(new CategoriaCNH.CategoriaCNHBuilder().setCdCategoria(2).setDsCategoria("B").build());
        categorias.add(new CategoriaCNH.CategoriaCNHBuilder().setCdCategoria(3).setDsCategoria("C").build());
        categorias.add(new CategoriaCNH.CategoriaCNHBuilder().setCdCategoria(4).setDsCategoria("D").build());
        categorias.add(new CategoriaCNH.CategoriaCNHBuilder().setCdCategoria(5).setDsCategoria("E").build());

        categoriaSpinner = findViewById(R.id.spCategoria);
        categoriaAdapter = new CodeSpinnerAdapter(this, categorias);
        categoriaSpinner.setAdapter(categoriaAdapter);
        categoriaSpinner.setOnItemSelectedListener(new ItemSelectedListener(1, this));
        orgaoInput.setAdapter(orgaoAdapter);
        orgaoInput.setOnItemClickListener(new UsuarioCnhItemClickListener(this, 2));
        orgaoInput.addTextChangedListener(new UsuarioCnhTextWatcher(this, 0));
        documentInput.requestFocus();

        // The photo button and the load-file button both get listener mode 2, so both go through
        // the same handler.
        findViewById(R.id.btnTirarFoto).setOnClickListener(new UsuarioCnhClickListener(this, 2));

        continueButton = findViewById(R.id.btnContinuar);
        // The label comes from the checkBoxCpfFisico string resource and overrides the layout's
        // text.
        continueButton.setText(getResources().getString(R.string.checkBoxCpfFisico));
        TimeUnit controlTipoClick = TimeUnit.SECONDS;

        countdownTimer = new FieldValidator(new UsuarioCnhCallback(this, 0));
        continueButton.setOnClickListener(new UsuarioCnhClickListener(this, 1));

        findViewById(R.id.btnLoadFile).setOnClickListener(new UsuarioCnhClickListener(this, 2));

        // The input type and mask for the number come from the CNH input configuration, so the
        // field's rules are set there rather than in the layout.
        ConfiguracaoInput configInput = DocumentUtils.getInputConfig(TipoDocumento.CNH);
        documentInput.setInputType(configInput.getInputType());
        // Besides digits, the keys space, hyphen and dot are accepted, so a number typed with
        // separators such as "12.345-6" is not refused key by key.
        if(configInput.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            String allowedChars = "0123456789 -.";
            DigitsKeyListener listener = DigitsKeyListener.getInstance(allowedChars);
            documentInput.setKeyListener(listener);
        }
        // With a non-empty mask, one masked-input listener follows both text and focus changes and
        // supplies the placeholder used as the hint. Callback mode 1 receives its results.
        if(!configInput.getMask().isEmpty()){
            MaskedTextChangedListener textWatcher = new MaskedTextChangedListener(configInput.getMask(), documentInput, new UsuarioCnhCallback(this, 1));
            documentInput.addTextChangedListener(textWatcher);
            documentInput.setOnFocusChangeListener(textWatcher);
            documentInput.setHint(textWatcher.placeholder());
        }

        getOnBackPressedDispatcher().addCallback(new SignUpBackCallback(this, 2));

        // contains matches "es" anywhere in the locale string, for example "es" or "es_AR". For
        // those locales the uf, orgao, first-licence date, prontuario and EAE views are hidden,
        // while every other locale shows them all.
        if(locale.contains("es")){
            TextView txtcpf = findViewById(R.id.txtcpf);
            txtcpf.setVisibility(View.VISIBLE);
            documentInput.setVisibility(View.VISIBLE);
            findViewById(R.id.uf).setVisibility(View.GONE);
            findViewById(R.id.orgao).setVisibility(View.GONE);
            findViewById(R.id.edtDtPrimeiraHabilitacao).setVisibility(View.GONE);
            prontuarioInput.setVisibility(View.GONE);
            eaeCheckBox.setVisibility(View.GONE);
        } else {
            TextView txtcpf = findViewById(R.id.txtcpf);
            txtcpf.setVisibility(View.VISIBLE);
            documentInput.setVisibility(View.VISIBLE);
            findViewById(R.id.uf).setVisibility(View.VISIBLE);
            findViewById(R.id.orgao).setVisibility(View.VISIBLE);
            findViewById(R.id.edtDtPrimeiraHabilitacao).setVisibility(View.VISIBLE);
            prontuarioInput.setVisibility(View.VISIBLE);
            eaeCheckBox.setVisibility(View.VISIBLE);
        }

        stateInput.setAdapter(stateAdapter);
        stateInput.setOnItemClickListener(new UsuarioCnhItemClickListener(this, 0));
        stateInput.addTextChangedListener(new UsuarioCnhTextWatcher(this, 1));

        cityInput.setAdapter(cityAdapter);
        cityInput.setOnItemClickListener(new UsuarioCnhItemClickListener(this, 1));
        cityInput.addTextChangedListener(new UsuarioCnhTextWatcher(this, 2));

        // pdfCallback and fileSaver are fields inherited from DocumentCaptureActivity, set here to
        // this activity's callback with modes 4 and 5.
        pdfCallback = new UsuarioCnhCallback(this, 4);
        fileSaver = new UsuarioCnhCallback(this, 5);

        // onCreate already runs on the UI thread, so runOnUiThread runs mode 2 at once, before
        // each load is queued. The single worker then runs mode 0 and, only after it ends, mode 1.
        activity.runOnUiThread(new AsyncTaskLocation(this, 2));
        executor.execute(new AsyncTaskLocation(this, 0));

        activity.runOnUiThread(new AsyncTaskLocation(this, 2));
        executor.execute(new AsyncTaskLocation(this, 1));

        // The issuing bodies are read synchronously on the UI thread. The code column fills both
        // the code and the description, so the two are the same string.
        SQLiteDatabase db = DbConnector.getHelper(getApplicationContext()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT cdOrgaoEmissor FROM TbOrgaoEmissor", null);
        // On an empty table, moveToFirst leaves isAfterLast true, so the loop body never runs and
        // orgaos stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            orgaos.add(new OrgaoEmissorCNH.OrgaoEmissorCNHBuilder()
                    .setCdOrgaoEmissorCNH(cursor.getString(0))
                    .setDsOrgaoEmissorCNH(cursor.getString(0))
                    .build());
            cursor.moveToNext();
        }
        cursor.close();

        ArrayList items = orgaoAdapter.items;
        items.clear();
        items.addAll(orgaos);
        orgaoAdapter.notifyDataSetChanged();

        // Listener modes 0, 1 and 2 belong to the validity, first-licence and issue pickers below,
        // in that order.
        DatePickerDialog.OnDateSetListener dateListener1 = new UsuarioCnhDateListener(this, 0);
        DatePickerDialog.OnDateSetListener dateListener2 = new UsuarioCnhDateListener(this, 1);
        DatePickerDialog.OnDateSetListener dateListener3 = new UsuarioCnhDateListener(this, 2);

        // All three pickers open on the current date, whatever their button shows. The month stays
        // zero-based, which is the form DatePickerDialog takes.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        validityDatePicker =  new DatePickerDialog(activity,  AlertDialog.THEME_HOLO_DARK, dateListener1, year, month, day);
        firstLicenseDatePicker =  new DatePickerDialog(activity,  AlertDialog.THEME_HOLO_DARK, dateListener2, year, month, day);
        issueDatePicker =  new DatePickerDialog(activity,  AlertDialog.THEME_HOLO_DARK, dateListener3, year, month, day);

        // Each button shows its saved date when that date is non-null and non-empty, otherwise
        // today(). With no saved document at all, all three show today().
        if( dadoCadastro == null || dadoCadastro.getCnh() == null || dadoCadastro.getCnh().getDocumento() == null){
            validityDateButton.setText(today());
            firstLicenseDateButton.setText(today());
            issueDateButton.setText(today());
        } else if(dadoCadastro != null && dadoCadastro.getCnh() != null && dadoCadastro.getCnh().getDocumento() != null){
            validityDateButton.setText(dadoCadastro.getCnh().getDocumento().getDataValidade() != null && !dadoCadastro.getCnh().getDocumento().getDataValidade().isEmpty() ? dadoCadastro.getCnh().getDocumento().getDataValidade() : today());
            firstLicenseDateButton.setText(dadoCadastro.getCnh().getDtPrimeiraHabilitacao() != null && !dadoCadastro.getCnh().getDtPrimeiraHabilitacao().isEmpty() ? dadoCadastro.getCnh().getDtPrimeiraHabilitacao() : today());
            issueDateButton.setText(dadoCadastro.getCnh().getDocumento().getDataEmissao() != null && !dadoCadastro.getCnh().getDocumento().getDataEmissao().isEmpty() ? dadoCadastro.getCnh().getDocumento().getDataEmissao() : today());
        }

        // capturedUri and mimeType are restored first, so a save made without a new capture keeps
        // the earlier file.
        if(dadoCadastro != null && dadoCadastro.getCnh() != null){
            capturedUri = dadoCadastro.getCnh().getDocumento().getPathDocumento();
            mimeType = dadoCadastro.getCnh().getDocumento().getMimeType();
            documentInput.setText(dadoCadastro.getCnh().getDocumento().getNrDocumento());
            prontuarioInput.setText(dadoCadastro.getCnh().getNrProntuario());
            eaeCheckBox.setChecked(dadoCadastro.getCnh().getEar());
            categoriaSpinner.setSelection(categoriaAdapter.indexOfCategoria(dadoCadastro.getCnh().getCategoria()));
            // A saved issuing body is matched against the list just loaded from SQLite. With none
            // saved, the lookup uses the field's current text.
            if(dadoCadastro.getCnh().getOrgaoEmissor() != null) {
                selectedOrgaoEmissor = orgaoAdapter.findOrgaoEmissor(dadoCadastro.getCnh().getOrgaoEmissor());
                orgaoInput.setText(dadoCadastro.getCnh().getOrgaoEmissor());
            } else {
                selectedOrgaoEmissor =  orgaoAdapter.findOrgaoEmissor(orgaoInput.getText().toString());
            }
            // A saved city or state is reused as stored, including a -1 placeholder, and its name
            // is put in the box. Otherwise the lookup runs on the current text, and
            // processDocument tries again while the selection is still null.
            if(dadoCadastro.getCnh().getCidadeEmissora() != null) {
                selectedCidade = dadoCadastro.getCnh().getCidadeEmissora();
                cityInput.setText(dadoCadastro.getCnh().getCidadeEmissora().getDsCidade());
            } else {
                selectedCidade = cityAdapter.findCidade(cityInput.getText().toString());
            }
            if(dadoCadastro.getCnh().getEstadoEmissor() != null) {
                selectedEstado = dadoCadastro.getCnh().getEstadoEmissor();
                stateInput.setText(dadoCadastro.getCnh().getEstadoEmissor().getDsEstado());
            } else {
                selectedEstado = stateAdapter.findEstado(stateInput.getText().toString());
            }

            // The file is first decoded as an image, and decodeFile returns null for anything it
            // cannot read as one. For the MIME type application/pdf, matched in any case,
            // loadBitmapFromUri supplies the bitmap instead.
            if (dadoCadastro.getCnh().getDocumento().getPathDocumento() != null && !dadoCadastro.getCnh().getDocumento().getPathDocumento().isEmpty()) {
                documentBitmap = BitmapFactory.decodeFile(dadoCadastro.getCnh().getDocumento().getPathDocumento());
                if(dadoCadastro.getCnh().getDocumento().getMimeType() != null && !dadoCadastro.getCnh().getDocumento().getMimeType().isEmpty() && dadoCadastro.getCnh().getDocumento().getMimeType().equalsIgnoreCase("application/pdf"))
                    documentBitmap = loadBitmapFromUri();

                capturedUri = dadoCadastro.getCnh().getDocumento().getPathDocumento();
                mimeType = dadoCadastro.getCnh().getDocumento().getMimeType();
                documentImage.setImageBitmap(documentBitmap);
                // The preview is made visible only when a non-empty bitmap came back; otherwise
                // the view keeps its layout visibility.
                if (documentBitmap != null && documentBitmap.getByteCount() > 0) {
                    documentImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Runs when the state and city lists have loaded: a state or city typed but not picked is
     * looked up in the lists, and the progress dialog closes.
     */
    public final void processDocument() {
        hideProgressDialog();
        // Only selections that are still null are filled, so a pick made while the lists were
        // loading is not overwritten.
        if (selectedEstado == null) selectedEstado = stateAdapter.findEstado(stateInput.getText().toString());
        if (selectedCidade == null) selectedCidade = cityAdapter.findCidade(cityInput.getText().toString());
    }

    /**
     * Stops the worker by accepting no new tasks, waiting up to 800 ms for queued loads, then
     * interrupting. An interrupted wait also forces shutdownNow. If onPause already shut the
     * executor down, shutdown has no further effect.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        executor.shutdown();
        try {
            if (!executor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }

    /**
     * The executor is never recreated, so it is shut down only when the screen is leaving for
     * good; a brief pause keeps its loaders running. Tasks are only submitted from onCreate.
     */
    @Override
    public final void onPause() {
        super.onPause();
        // A pause that is not finishing, such as one for the camera or a dialog, leaves the worker
        // running.
        if (!isFinishing()) {
            return;
        }
        executor.shutdown();
        try {
            if (!executor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }
}
