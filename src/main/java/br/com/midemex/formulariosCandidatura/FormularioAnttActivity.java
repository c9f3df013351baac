/*
 * Runs another document step of the application flow, with a number field, a validity date and a
 * photo. onCreate loads this step's Documento JSON from shared preferences, sets up the views, the
 * input mask and a date picker, and restores the saved number, validity and photo. saveDocument
 * reads the number (or cachedNumber), the validity button's label and the inherited capturedUri,
 * stores them under "jsonAnttCandidatura" and calls abrirProximoModulo with id "10". saveDocument
 * depends on the fields that onCreate assigns.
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
import br.com.midemex.AppHelpers;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.form.listeners.AnttClickListener;
import app.form.listeners.AnttPhotoCallback;
import app.form.listeners.AnttRgDateListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormularioAnttActivity extends DocumentCaptureActivity {
    public static final int DEFAULT_VALUE = 0;
    public final FormularioAnttActivity activity = this;
    public EditText numberField;
    public Button validityField;
    public Button nextButton;
    public ImageView documentImage;
    public Documento savedDocument;
    public final Gson gson = new Gson();
    /**
     * Placeholder replaced in onCreate by an instance built from the saved fields and this
     * activity.
     */
    public CandidaturaUtils syncCallback = new CandidaturaUtils();
    public Bitmap documentBitmap;
    public SharedPreferencesHelper preferencesHelper;
    public DatePickerDialog datePicker;
    // When not empty, saved instead of the typed document number
    public String cachedNumber;

    /**
     * Empty cachedNumber makes saveDocument use the typed number; savedDocument is later
     * overwritten by the parsed JSON, which can be null.
     */
    public FormularioAnttActivity() {
        cachedNumber = "";
        savedDocument = new Documento();
    }

    /**
     * The validity date is read from the button label, not from the date picker. The builder comes
     * from AppHelpers already seeded with the number, and the path comes from capturedUri, which
     * onCreate restores from the saved document.
     */
    public final void saveDocument() {
        String number = cachedNumber.isEmpty() ? numberField.getText().toString() : cachedNumber;
        String validity = validityField.getText().toString();

        Documento documento = AppHelpers.newDocumentoBuilder(number)
                .setPathDocumento(capturedUri)
                .setDataValidade(validity)
                .build();

        String documentoJson = gson.toJson(documento);
        preferencesHelper.setPreference("jsonAnttCandidatura", documentoJson);
        // Same id "10" that onCreate checks with isUltimoModulo.
        syncCallback.abrirProximoModulo("10");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_antt);

        // Uses the activity as Context instead of the application context; either way the default
        // shared preferences of the app are returned.
        preferencesHelper = new SharedPreferencesHelper(
                PreferenceManager.getDefaultSharedPreferences(this.activity));

        syncCallback = new CandidaturaUtils(
                preferencesHelper.getCamposCandidatura(),
                this);

        String anttCandidatura = preferencesHelper.getAnttCandidatura();

        savedDocument = gson.fromJson(anttCandidatura, Documento.class);

        validityField = findViewById(R.id.validityButton);
        numberField = findViewById(R.id.anttInput);
        documentImage = findViewById(R.id.anttImage);

        numberField.requestFocus();
        View captureButton = findViewById(R.id.captureButton);
        captureButton.setOnClickListener(new AnttClickListener(this, 0));
        nextButton = findViewById(R.id.nextButton);
        if (syncCallback.isUltimoModulo("10")) {
            nextButton.setText(getResources().getText(R.string.finalizar_candidatura));
        }
        nextButton.setOnClickListener(new AnttClickListener(this, 1));
        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new AnttClickListener(this, 2));

        ConfiguracaoInput input = DocumentUtils.getInputConfig(TipoDocumento.ANTT);

        numberField.setInputType(input.getInputType());
        if (input.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            // Numeric input accepts digits only here, with no separators.
            numberField.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }
        if (!input.getMask().isEmpty()) {
            EditText editText = numberField;
            MaskedTextChangedListener watcher = new MaskedTextChangedListener(
                    input.getMask(),
                    editText,
                    new AnttPhotoCallback(this));
            editText.addTextChangedListener(watcher);
            editText.setOnFocusChangeListener(watcher);
            numberField.setHint(watcher.placeholder());
        }

        this.getOnBackPressedDispatcher().addCallback(new SignUpBackCallback(this, 6));

        // fileSaver, inherited from DocumentCaptureActivity, gets this step's photo callback.
        this.validityField.setOnClickListener(new AnttClickListener(this, 3));
        fileSaver = new AnttPhotoCallback(this);

        AnttRgDateListener listener = new AnttRgDateListener(this, 0);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // Starts at today, using the 0-based Calendar.MONTH as DatePickerDialog expects.
        datePicker = new DatePickerDialog(
                this.activity,
                AlertDialog.THEME_HOLO_DARK,
                listener,
                year,
                month,
                dayOfMonth);

        Date currentTime = Calendar.getInstance().getTime();
        // SimpleDateFormat pads both day and month, so day 5 and month 3 give "05/03/" followed by
        // the year.
        String dataFormatada = new SimpleDateFormat("dd/MM/yyyy").format(currentTime);

        if (this.savedDocument != null) {
            // Falls back to today when the stored validity is null or empty.
            String dataValidade = savedDocument.getDataValidade() != null && !savedDocument.getDataValidade().isEmpty() ? savedDocument.getDataValidade() : dataFormatada;
            this.validityField.setText(dataValidade);
        } else {
            this.validityField.setText(dataFormatada);
            // With no saved document the condition is always true, so only the default date is set
            // and nothing else is restored.
            if (this.savedDocument == null || this.savedDocument.getPathDocumento() == null) {
                return;
            }
        }
        this.numberField.setText(savedDocument.getNrDocumento());
        // The photo is restored only when a non-empty path was saved; capturedUri is restored with
        // it so that a later save keeps the path.
        if (savedDocument.getPathDocumento() != null && !savedDocument.getPathDocumento().isEmpty()) {
            documentBitmap = BitmapFactory.decodeFile(savedDocument.getPathDocumento());
            capturedUri = savedDocument.getPathDocumento();
            documentImage.setImageBitmap(documentBitmap);
            // A null or zero-byte bitmap leaves the image with the visibility set in the layout.
            if (documentBitmap != null && documentBitmap.getByteCount() > DEFAULT_VALUE) {
                documentImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
