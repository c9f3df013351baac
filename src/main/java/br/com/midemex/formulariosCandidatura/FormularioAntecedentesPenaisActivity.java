/*
 * Handles one document step of the application flow: it lets the user type a document number, pick
 * an issue date and capture a photo, and it restores whatever was saved before. onCreate reads
 * this step's Documento JSON from shared preferences, wires the views, listeners, input mask and
 * date picker, and refills the fields. saveDocument later reads those same fields plus the
 * inherited capturedUri, writes them back as JSON and calls abrirProximoModulo with id "6". The
 * two methods share state only through instance fields, so saveDocument relies on onCreate having
 * run first.
 */
package br.com.midemex.formulariosCandidatura;

import app.device.DocumentUtils;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.form.listeners.AntecedentesClickListener;
import app.form.listeners.AntecedentesPhotoCallback;
import app.form.listeners.FormDateSetListener;

import java.util.Calendar;

public class FormularioAntecedentesPenaisActivity extends DocumentCaptureActivity {
    /**
     * Byte-count threshold: a restored photo is made visible only when its decoded bitmap holds
     * more than 0 bytes.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * Self-reference used as the Context of the date picker dialog.
     */
    public final FormularioAntecedentesPenaisActivity activity = this;
    public EditText numberField;
    public Button issueDateField;
    public Button nextButton;
    public ImageView documentImage;
    public Documento savedDocument;
    public final Gson gson = new Gson();
    /**
     * Placeholder only; onCreate replaces it with an instance built from the saved fields and this
     * activity before any button can trigger a save.
     */
    public CandidaturaUtils syncCallback = new CandidaturaUtils();
    public Bitmap documentBitmap;
    public SharedPreferencesHelper preferencesHelper;
    /**
     * Built in onCreate at today's date, with FormDateSetListener as its callback; this class
     * itself never shows it.
     */
    public DatePickerDialog datePicker;
    // When not empty, saved instead of the typed document number
    public String cachedNumber;

    /**
     * cachedNumber starts empty so saveDocument falls back to the typed number; savedDocument is
     * non-null here, but onCreate overwrites it with the parsed JSON, which can be null.
     */
    public FormularioAntecedentesPenaisActivity() {
        cachedNumber = "";
        savedDocument = new Documento();
    }

    /**
     * Needs onCreate's views and preferencesHelper. The issue date is taken from the button label,
     * so it is whatever onCreate or the date listener last wrote there. capturedUri is restored
     * from the saved path in onCreate, so saving again without a new capture keeps the old photo
     * path.
     */
    public final void saveDocument() {
        String number = cachedNumber.isEmpty() ? numberField.getText().toString() : cachedNumber;
        String issueDate = issueDateField.getText().toString();

        Documento documento = new Documento.DocumentoBuilder()
                .setNrDocumento(number)
                .setDataEmissao(issueDate)
                .setPathDocumento(capturedUri)
                .build();

        String documentoJson = gson.toJson(documento);
        preferencesHelper.setPreference("jsonAntecedentesPenaisCandidatura", documentoJson);
        // Uses the same module id "6" that onCreate passes to isUltimoModulo.
        syncCallback.abrirProximoModulo("6");
    }

    // Formats as day/MM/year; month is 1-based
    public static String formatDate(int day, int month, int year) {
        // Only the month is zero-padded. Day 5 and month 3 give "5/03/" followed by the year, and
        // month 11 stays "11". Callers add 1 to Calendar.MONTH because Calendar counts months from
        // 0.
        String monthString = month < 10
                ? 0+"" + (month)
                : Integer.toString(month);

        return day + "/" + monthString + "/" + year;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_antecedentes_penais);

        preferencesHelper = new SharedPreferencesHelper(
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

        syncCallback = new CandidaturaUtils(
                preferencesHelper.getCamposCandidatura(),
                this);

        String antecedentesPenais = preferencesHelper.getAntecedentesPenaisCandidatura();

        // Gson returns null for null input, so savedDocument can be null here when nothing has
        // been stored yet; the branches at the end of onCreate handle that case.
        savedDocument = gson.fromJson(antecedentesPenais, Documento.class);

        issueDateField = findViewById(R.id.issueDateButton);
        numberField = findViewById(R.id.documentInput);
        documentImage = findViewById(R.id.documentImage);

        numberField.requestFocus();
        View captureButton = findViewById(R.id.captureButton);
        // The capture, next, back and date controls each get their own AntecedentesClickListener,
        // told apart only by the integer passed along with this activity.
        captureButton.setOnClickListener(new AntecedentesClickListener(this, 0));
        nextButton = findViewById(R.id.nextButton);
        // On the last module of the flow, the next button is relabelled as the finishing action.
        if (syncCallback.isUltimoModulo("6")) {
            nextButton.setText(getResources().getText(R.string.finalizar_candidatura));
        }
        nextButton.setOnClickListener(new AntecedentesClickListener(this, 1));
        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new AntecedentesClickListener(this, 2));

        // The input type and mask come from per-document-type configuration rather than from the
        // layout.
        ConfiguracaoInput input = DocumentUtils.getInputConfig(TipoDocumento.ANTECEDENTES_PENAIS);

        numberField.setInputType(input.getInputType());
        if (input.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            // For numeric input this key listener replaces the plain digit filter, so spaces,
            // dashes, dots and slashes can also be typed.
            numberField.setKeyListener(DigitsKeyListener.getInstance("0123456789 -./"));
        }
        if (!input.getMask().isEmpty()) {
            EditText editText = numberField;
            // The mask listener is registered both as text watcher and focus listener, so text is
            // reformatted while typing and on focus changes; its placeholder becomes the hint that
            // shows the expected shape.
            MaskedTextChangedListener watcher = new MaskedTextChangedListener(
                    input.getMask(),
                    editText,
                    new AntecedentesPhotoCallback(this));
            editText.addTextChangedListener(watcher);
            editText.setOnFocusChangeListener(watcher);
            numberField.setHint(watcher.placeholder());
        }

        this.getOnBackPressedDispatcher().addCallback(new SignUpBackCallback(this, 5));

        this.issueDateField.setOnClickListener(new AntecedentesClickListener(this, 3));
        // fileSaver is a field inherited from DocumentCaptureActivity and receives the photo
        // callback for this step.
        this.fileSaver = new AntecedentesPhotoCallback(this);

        FormDateSetListener listener = new FormDateSetListener(this, 0);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // DatePickerDialog takes the 0-based Calendar.MONTH directly, so no +1 is applied here,
        // unlike in the calls to formatDate.
        datePicker = new DatePickerDialog(
                this.activity,
                AlertDialog.THEME_HOLO_DARK,
                listener,
                year,
                month,
                day);

        // With a saved document, the button shows the stored issue date, or today when that is
        // empty. Without one, it shows today and the method returns, because the second test in
        // the else branch always sees a null document.
        if (this.savedDocument != null) {
            String dataEmissao;
            if (savedDocument.getDataEmissao().isEmpty()) {
                Calendar today = Calendar.getInstance();
                int currentYear = today.get(Calendar.YEAR);
                int currentMonth = today.get(Calendar.MONTH);
                dataEmissao = formatDate(today.get(Calendar.DAY_OF_MONTH), currentMonth + 1, currentYear);
            } else {
                dataEmissao = savedDocument.getDataEmissao();
            }
            this.issueDateField.setText(dataEmissao);
        } else {
            Calendar today = Calendar.getInstance();
            int currentYear = today.get(Calendar.YEAR);
            int currentMonth = today.get(Calendar.MONTH);
            this.issueDateField.setText(
                    formatDate(today.get(Calendar.DAY_OF_MONTH), currentMonth + 1, currentYear));
            if (this.savedDocument == null || this.savedDocument.getPathDocumento() == null) {
                return;
            }
        }

        // Reached only with a non-null savedDocument. capturedUri is restored together with the
        // image so that saveDocument keeps the path.
        this.numberField.setText(savedDocument.getNrDocumento());
        if (!savedDocument.getPathDocumento().isEmpty()) {
            documentBitmap = BitmapFactory.decodeFile(savedDocument.getPathDocumento());
            capturedUri = savedDocument.getPathDocumento();
            documentImage.setImageBitmap(documentBitmap);
            // decodeFile yields null for an unreadable file; in that case the image keeps the
            // visibility set in the layout.
            if (documentBitmap != null && documentBitmap.getByteCount() > DEFAULT_VALUE) {
                documentImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
