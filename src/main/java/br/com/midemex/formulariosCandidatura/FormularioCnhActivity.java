/*
 * Shows the driver's-licence candidacy form, pre-filled from a JSON snapshot kept in shared
 * preferences, and writes the edited values back as JSON when confirmed. onCreate looks up the
 * views and attaches listener objects that each receive this activity plus an integer code, so
 * those listeners read and write the public fields declared here. Issuing-body codes are read
 * synchronously from the local database, while two list loaders run in order on a single
 * background thread. salvarCnh builds the Cnh from the current widgets and fields, stores it and
 * asks the form helper to open the next module. Pause while finishing, and destroy, stop the
 * background thread.
 */
package br.com.midemex.formulariosCandidatura;

import app.device.DocumentUtils;

import app.form.listeners.ItemSelectedListener;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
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

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.AppHelpers;
import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.data.DbConnector;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.CategoriaCNH;
import br.com.midemex.model.Cidade;
import br.com.midemex.model.Cnh;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.Documento;
import br.com.midemex.model.Estado;
import br.com.midemex.model.OrgaoEmissorCNH;
import br.com.midemex.model.TipoDocumento;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.adapter.CodeSpinnerAdapter;
import app.adapter.LocationAdapter;
import app.adapter.OrgaoEmissorAdapter;

import app.form.listeners.CnhDatePickerListener;
import app.form.listeners.CnhFormClickListener;
import app.form.listeners.CnhListLoader;
import app.form.listeners.CnhPhotoCallback;
import app.form.listeners.CnhSpinnerItemListener;
import app.form.listeners.CnhTextWatcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Activity para formulário de CNH (Carteira Nacional de Habilitação).
 * Permite inserir dados do documento (número, categoria,
 * prontuário, órgão emissor, datas, UF e cidade) e anexar a foto/PDF
 * do documento.
 *
 */
public class FormularioCnhActivity extends DocumentCaptureActivity {

    /** Categoria CNH selecionada. */
    public CategoriaCNH categoria;
    /** Órgão emissor CNH selecionado. */
    public OrgaoEmissorCNH orgaoEmissor;
    public AlertDialog alertDialog;
    /** Controle dos campos do formulário de candidatura. */
    public CandidaturaUtils formHelper = new CandidaturaUtils();
    /** Inputs de texto para o número do documento e o prontuário. */
    public EditText documentoInput, prontuarioInput;
    /** Imagem do documento anexado. */
    public ImageView documentImage;
    /** Spinner para escolha da categoria CNH. */
    public Spinner categoriaSpinner;
    /**
     * Autocomplete fields for issuing body, city and state; salvarCnh saves their raw text, so
     * typed values are kept even when nothing was picked from a list.
     */
    public AutoCompleteTextView orgaoInput, cidadeInput, estadoInput;
    /** Checkbox EAE. */
    public CheckBox eaeCheckBox;
    /** Botões para data de validade, primeira habilitação e emissão, e botão de confirmação. */
    public Button primeiraHabilitacaoButton, validadeButton, emissaoButton, confirmButton;
    /** Lista de categorias disponíveis. */
    public ArrayList<CategoriaCNH> categorias = new ArrayList<>();

    /** Adapter para o spinner de categorias. */
    public CodeSpinnerAdapter categoriaAdapter;
    /**
     * The trailing 0 or 1 passed at construction separates the city adapter from the state adapter
     * over their own backing lists.
     */
    public LocationAdapter cidadeAdapter, estadoAdapter;
    public OrgaoEmissorAdapter orgaoAdapter;
    /**
     * Filled once in onCreate from TbOrgaoEmissor and then copied into the adapter's own item
     * list, so later edits to this list do not reach the dropdown.
     */
    public final ArrayList<OrgaoEmissorCNH> orgaos = new ArrayList<>();

    /** DatePickers para as respectivas datas exibidas na tela. */
    public DatePickerDialog validadeDialog, primeiraHabilitacaoDialog, emissaoDialog;

    public final FormularioCnhActivity activity = this;
    /**
     * Single-thread executor, so tasks run one at a time in the order submitted; being final, it
     * cannot be recreated after shutdown.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public SharedPreferencesHelper preferencesHelper;
    public final Gson gson = new Gson();
    public Bitmap documentBitmap;
    /**
     * Replaced in onCreate by the Gson result, which is null when no JSON is stored, so every
     * later use goes through the null check in onCreate.
     */
    public Cnh cnh = new Cnh();

    /**
     * When non-empty, salvarCnh saves this value in place of the number field's text.
     */
    public String documentoNumero = "";
    /**
     * Chosen city and state; while null, salvarCnh builds placeholder objects with code -1 from
     * the typed text.
     */
    public Cidade cidade;
    public Estado estado;
    public final ArrayList<Cidade> cidades = new ArrayList<>();
    public final ArrayList<Estado> estados = new ArrayList<>();
    public static final int FLAG_NONE = 0;

    /**
     * Holds the system locale as text, for example "es_AR" or "pt_BR"; only the substring "es" is
     * checked later.
     */
    public String locale = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.formulario_cnh);
        findViewById(R.id.check_2).setVisibility(View.GONE);
        // Resources.getSystem() reports the device configuration, not any locale override applied
        // to this app's own resources.
        locale = Resources.getSystem().getConfiguration().locale.toString();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesHelper = new SharedPreferencesHelper(preferences);
        ArrayList<String> campos = preferencesHelper.getCamposCandidatura();
        // Rebuilds the helper from the saved list of candidacy fields, replacing the empty
        // instance created at field initialisation.
        formHelper = new CandidaturaUtils(campos, this);

        String json = preferencesHelper.getCnhCandidatura();
        // Gson returns null for a null or empty string, which is the case the branch on cnh below
        // handles.
        cnh = gson.fromJson(json, Cnh.class);

        documentoInput = findViewById(R.id.downloadManagerRequest);
        prontuarioInput = findViewById(R.id.extraHeaders);
        orgaoInput = findViewById(R.id.extraMimeTypes);
        eaeCheckBox = findViewById(R.id.src);
        documentImage = findViewById(R.id.questionRemoveView);

        cidadeInput = findViewById(R.id.downloadManagerDebuggerRequest);
        estadoInput = findViewById(R.id.title);
        ImageView clearBtn = findViewById(R.id.tertiaryMenu);
        // Each CnhFormClickListener code picks an action: 0 here, 1 to 6 on the other clickable
        // views below.
        clearBtn.setOnClickListener(new CnhFormClickListener(this, 0));

        cidadeAdapter = new LocationAdapter(this, cidades, 0);
        estadoAdapter = new LocationAdapter(this, estados, 1);

        orgaoAdapter = new OrgaoEmissorAdapter(this, orgaos);

        primeiraHabilitacaoButton = findViewById(R.id.amsType);
        primeiraHabilitacaoButton.setOnClickListener(new CnhFormClickListener(this, 2));
        validadeButton = findViewById(R.id.action);
        validadeButton.setOnClickListener(new CnhFormClickListener(this, 3));
        emissaoButton = findViewById(R.id.failOnContentEncoding);
        emissaoButton.setOnClickListener(new CnhFormClickListener(this, 4));

        // Inicializa a lista de categorias
        categorias = new ArrayList<>();
        // Fixed categories A to E with codes 1 to 5; indexOfCategoria later maps a saved category
        // back to its spinner position.
        categorias.add(new CategoriaCNH.CategoriaCNHBuilder().setCdCategoria(1).setDsCategoria("A").build());
        categorias.add(new CategoriaCNH.CategoriaCNHBuilder().setCdCategoria(2).setDsCategoria("B").build());
        categorias.add(new CategoriaCNH.CategoriaCNHBuilder().setCdCategoria(3).setDsCategoria("C").build());
        categorias.add(new CategoriaCNH.CategoriaCNHBuilder().setCdCategoria(4).setDsCategoria("D").build());
        categorias.add(new CategoriaCNH.CategoriaCNHBuilder().setCdCategoria(5).setDsCategoria("E").build());

        categoriaSpinner = findViewById(R.id.slideInLeft);
        categoriaAdapter = new CodeSpinnerAdapter(this, categorias);
        categoriaSpinner.setAdapter(categoriaAdapter);
        categoriaSpinner.setOnItemSelectedListener(new ItemSelectedListener(3, this));

        orgaoInput.setAdapter(orgaoAdapter);
        orgaoInput.setOnItemClickListener(new CnhSpinnerItemListener(this, 2));
        orgaoInput.addTextChangedListener(new CnhTextWatcher(this, 0));

        documentoInput.requestFocus();

        findViewById(R.id.append_hook).setOnClickListener(new CnhFormClickListener(this, 5));

        confirmButton = findViewById(R.id.certificate);
        // Uses the same module key "-1" that salvarCnh passes to abrirProximoModulo; the label
        // changes only when this is the last module.
        if (formHelper.isUltimoModulo("-1")) {
            confirmButton.setText(getResources().getText(R.string.salvar));
        }
        confirmButton.setOnClickListener(new CnhFormClickListener(this, 6));

        findViewById(R.id.demo).setOnClickListener(new CnhFormClickListener(this, 1));

        // Configura o input principal com base na configuração do tipo de documento
        ConfiguracaoInput config = DocumentUtils.getInputConfig(TipoDocumento.CNH);
        documentoInput.setInputType(config.getInputType());

        if (config.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            // With a numeric input type the key listener limits typing to digits, space, hyphen
            // and dot, so masked separators can still be entered.
            documentoInput.setKeyListener(DigitsKeyListener.getInstance("0123456789 -."));
        }

        if (!config.getMask().isEmpty()) {
            // The mask watcher is registered both as text watcher and focus listener, and its
            // placeholder becomes the hint, so the empty field shows the expected shape.
            MaskedTextChangedListener watcher = new MaskedTextChangedListener(config.getMask(), documentoInput, new CnhPhotoCallback(this));
            documentoInput.addTextChangedListener(watcher);
            documentoInput.setOnFocusChangeListener(watcher);
            documentoInput.setHint(watcher.placeholder());
        }

        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        dispatcher.addCallback(new SignUpBackCallback(this, 9));

        // Lógica separada por locale
        if (locale.contains("es")) {
            findViewById(R.id.onLongClick).setVisibility(View.VISIBLE);
            documentoInput.setVisibility(View.VISIBLE);

            findViewById(R.id.leftMenu).setVisibility(View.GONE);
            findViewById(R.id.linearTransform).setVisibility(View.GONE);
            findViewById(R.id.letterboxWidth).setVisibility(View.GONE);
            findViewById(R.id.imageViewHeight).setVisibility(View.GONE);

            prontuarioInput.setVisibility(View.GONE);
            eaeCheckBox.setVisibility(View.GONE);
        } else {
            findViewById(R.id.onLongClick).setVisibility(View.VISIBLE);
            documentoInput.setVisibility(View.VISIBLE);

            findViewById(R.id.leftMenu).setVisibility(View.VISIBLE);
            findViewById(R.id.linearTransform).setVisibility(View.VISIBLE);
            findViewById(R.id.letterboxWidth).setVisibility(View.VISIBLE);
            findViewById(R.id.imageViewHeight).setVisibility(View.VISIBLE);

            prontuarioInput.setVisibility(View.VISIBLE);
            eaeCheckBox.setVisibility(View.VISIBLE);
        }

        estadoInput.setAdapter(estadoAdapter);
        // Codes 0 and 1 tie the state listeners to state handling; the city field below uses 1 and
        // 2.
        estadoInput.setOnItemClickListener(new CnhSpinnerItemListener(this, 0));
        estadoInput.addTextChangedListener(new CnhTextWatcher(this, 1));

        cidadeInput.setAdapter(cidadeAdapter);
        cidadeInput.setOnItemClickListener(new CnhSpinnerItemListener(this, 1));
        cidadeInput.addTextChangedListener(new CnhTextWatcher(this, 2));

        // Two separate callback instances serve PDF handling and file saving in the parent
        // activity.
        pdfCallback = new CnhPhotoCallback(this);
        fileSaver = new CnhPhotoCallback(this);

        // Loader 1 is queued before loader 0, and the single thread runs them in that order, off
        // the main thread.
        executor.execute(new CnhListLoader(this, 1));
        executor.execute(new CnhListLoader(this, 0));

        String sql = "SELECT cdOrgaoEmissor FROM TbOrgaoEmissor";
        Cursor cursor = DbConnector.getHelper(getApplicationContext()).getReadableDatabase().rawQuery(sql, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing and the dropdown stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The code column fills both the code and the description, so the dropdown shows the
            // raw code.
            orgaos.add(new OrgaoEmissorCNH.OrgaoEmissorCNHBuilder()
                    .setCdOrgaoEmissorCNH(cursor.getString(0))
                    .setDsOrgaoEmissorCNH(cursor.getString(0)).build());

            cursor.moveToNext();
        }
        // Substitui os itens do adapter pelos órgãos carregados
        ArrayList<OrgaoEmissorCNH> items = orgaoAdapter.items;
        // Clearing before addAll replaces the list rather than appending, and notifyDataSetChanged
        // makes the dropdown redraw.
        items.clear();
        items.addAll(orgaos);
        orgaoAdapter.notifyDataSetChanged();

        // Listener codes 0, 1 and 2 go to the validity, first-licence and issue dialogs
        // respectively.
        DatePickerDialog.OnDateSetListener dialogListener1 = new CnhDatePickerListener(this, 0);
        DatePickerDialog.OnDateSetListener dialogListener2 = new CnhDatePickerListener(this, 1);
        DatePickerDialog.OnDateSetListener dialogListener3 = new CnhDatePickerListener(this, 2);

        // Create a calendar with the current date
        final Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so it is
        // passed unchanged.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        // Create date picker dialogs
        validadeDialog = new DatePickerDialog(activity, AlertDialog.THEME_HOLO_DARK, dialogListener1,
                year, month, day);

        primeiraHabilitacaoDialog = new DatePickerDialog(activity, AlertDialog.THEME_HOLO_DARK, dialogListener2,
                year, month, day);

        emissaoDialog = new DatePickerDialog(activity, AlertDialog.THEME_HOLO_DARK, dialogListener3,
                year, month, day);

        if (cnh != null) {
            // Each date button shows the saved value when non-null and non-empty, otherwise
            // today's date in the same d/MM/yyyy form.
            validadeButton.setText(cnh.getDocumento().getDataValidade() != null &&
                    !cnh.getDocumento().getDataValidade().isEmpty() ?
                    cnh.getDocumento().getDataValidade() : dataAtual());

            primeiraHabilitacaoButton.setText(cnh.getDtPrimeiraHabilitacao() != null &&
                    !cnh.getDtPrimeiraHabilitacao().isEmpty() ?
                    cnh.getDtPrimeiraHabilitacao() : dataAtual());

            emissaoButton.setText(cnh.getDocumento().getDataEmissao() != null &&
                    !cnh.getDocumento().getDataEmissao().isEmpty() ?
                    cnh.getDocumento().getDataEmissao() : dataAtual());
        } else {
            // Set default button text
            validadeButton.setText(dataAtual());
            primeiraHabilitacaoButton.setText(dataAtual());
            emissaoButton.setText(dataAtual());

            // In this branch cnh is already null, so the first operand is true and onCreate ends
            // here without touching getDocumento.
            if (cnh == null || cnh.getDocumento().getPathDocumento() == null) {
                return;
            }
        }

        // Reached only with a saved CNH; the inherited capture state is restored so salvarCnh
        // keeps the earlier attachment unless it is replaced.
        capturedUri = cnh.getDocumento().getPathDocumento();
        mimeType = cnh.getDocumento().getMimeType();

        documentoInput.setText(cnh.getDocumento().getNrDocumento());
        orgaoInput.setText(cnh.getOrgaoEmissor());
        prontuarioInput.setText(cnh.getNrProntuario());
        eaeCheckBox.setChecked(cnh.getEar());

        // Restores the saved category's position in the fixed A to E list built above.
        int indexCategoria = categoriaAdapter.indexOfCategoria(cnh.getCategoria());
        categoriaSpinner.setSelection(indexCategoria);

        // City and state objects are restored along with their text, so salvarCnh keeps their real
        // codes instead of building -1 placeholders.
        if (cnh.getCidadeEmissora() != null) {
            cidadeInput.setText(cnh.getCidadeEmissora().getDsCidade());
            cidade = cnh.getCidadeEmissora();
        }
        if (cnh.getEstadoEmissor() != null) {
            estadoInput.setText(cnh.getEstadoEmissor().getDsEstado());
            estado = cnh.getEstadoEmissor();
        }

        if (cnh.getDocumento().getPathDocumento() != null && !cnh.getDocumento().getPathDocumento().isEmpty()) {
            documentBitmap = BitmapFactory.decodeFile(cnh.getDocumento().getPathDocumento());
            // A PDF path decodes to no usable image, so for the PDF MIME type the preview bitmap
            // comes from loadBitmapFromUri instead.
            if (cnh.getDocumento().getMimeType() != null && !cnh.getDocumento().getMimeType().isEmpty() &&
                    cnh.getDocumento().getMimeType().equalsIgnoreCase("application/pdf")) {
                documentBitmap = loadBitmapFromUri();
            }
            capturedUri = cnh.getDocumento().getPathDocumento();
            mimeType = cnh.getDocumento().getMimeType();
            documentImage.setImageBitmap(documentBitmap);

            // The preview is shown only when a bitmap was produced and holds pixel data; otherwise
            // the view keeps its layout visibility.
            if (documentBitmap != null && documentBitmap.getByteCount() > 0) {
                documentImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Retorna a data atual no formato d/MM/yyyy.
     *
     * @return Data atual formatada
     */
    public static String dataAtual() {
        // Example: day 5 with Calendar.MONTH 2 (March) gives month 3 and the text "5/03/" followed
        // by the year.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return formatarData(day, month + 1, year);
    }

    /**
     * Formata os dados do calendário para uma string.
     *
     * @param day , dia do mês.
     * @param month, número do mês.
     * @param year , ano.
     * @return Data formatada.
     */
    public static String formatarData(int day, int month, int year) {
        // Only the month is zero-padded: (7, 3, y) gives "7/03/y", (7, 11, y) gives "7/11/y", and
        // the day is never padded.
        String fixedMonth = month < 10 ? "0" + month : Integer.toString(month);
        return day + "/" + fixedMonth + "/" + year;
    }

    /**
     * Salva os dados preenchidos no formulário em JSON e informa ao {@link CandidaturaUtils}.
     */
    public final void salvarCnh() {
        // Number source: documentoNumero when set, else the field's current text.
        String numero = documentoNumero.isEmpty() ? documentoInput.getText().toString() : documentoNumero;

        // Verifica se os objetos Cidade e Estado foram definidos
        // Se não estiverem definidos, cria-os a partir do texto inserido nos campos correspondentes
        Cidade c = cidade != null ? cidade : new Cidade.CidadeBuilder().setCdCidade(-1).setDsCidade(cidadeInput.getText().toString()).build();
        Estado e = estado != null ? estado : new Estado.EstadoBuilder().setCdEstado(-1).setDsEstado(estadoInput.getText().toString()).build();

        // Cria o objeto Documento para armazenar os dados do documento CNH
        Documento doc = AppHelpers.newDocumentoBuilder(numero).setPathDocumento(capturedUri).setMimeType(mimeType).setDataValidade(validadeButton.getText().toString()).setDataEmissao(emissaoButton.getText().toString()).build();

        // Cria o objeto CNH com todos os atributos preenchidos
        Cnh candidaturaCnh = new Cnh.CnhBuilder().setDocumento(doc).setDtPrimeiraHabilitacao(primeiraHabilitacaoButton.getText().toString()).setDtPrimeiraHabilitacao(primeiraHabilitacaoButton.getText().toString()).setOrgarEmissor(orgaoInput.getText().toString()).setNrProntuario(prontuarioInput.getText().toString()).setEae(eaeCheckBox.isChecked()).setCategoria(categoria).setEstadoEmissor(e).setCidadeEmissora(c).build();

        // Converte o objeto CNH para uma string JSON
        String json = gson.toJson(candidaturaCnh);
        // Salva a string JSON nas preferências do aplicativo
        preferencesHelper.setPreference("jsonCnhCandidatura", json);

        // Informa o helper de formulário
        formHelper.abrirProximoModulo("-1");
    }

    /**
     * Quando a activity é destruída, desliga o executor de tarefas em background
     * para evitar vazamentos e threads pendentes.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        executor.shutdown();
        try {
            // Gives running loaders up to 800 ms to finish before shutdownNow interrupts them; an
            // interrupt while waiting also forces shutdownNow.
            if (!executor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The executor is final and is not recreated, so it is shut down only when the form is
        // leaving for good. A brief pause (a notification, another app) keeps its loaders running.
        if (!isFinishing()) {
            return;
        }
        // Same sequence as onDestroy; calling shutdown again later on an already shut down
        // executor has no further effect.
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
