/*
 * Shows and saves the second part of the same additional data: nationality, naturalidade, birth
 * date, sex and an INSS benefit number. onCreate loads the stored DadoAdicional JSON and
 * configures the INSS field from its document input config. It prepares a date picker opened at
 * today and a two-item sex spinner. It then fills the views from the stored data, or, when there
 * is none, shows today's date on the birth date button. saveForm copies the phone and PIS fields
 * owned by FormularioDadosAdicionaisActivity and adds this screen's values. It stores the result
 * under the shared preference key and opens the module after "15".
 */
package br.com.midemex.formulariosCandidatura;

import app.callbacks.CallbackAdapter;

import app.device.DocumentUtils;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.DadoAdicional;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.form.listeners.DadosAdicionaisPt2ClickListener;

import app.form.listeners.FormDateSetListener;

import java.util.Calendar;

public class FormularioDadosAdicionaisPt2Activity extends DocumentCaptureActivity {
    public final FormularioDadosAdicionaisPt2Activity activity = this;

    public SharedPreferencesHelper preferencesHelper;

    public CandidaturaUtils stepTracker = new CandidaturaUtils();

    /**
     * Starts empty, so saveForm falls back to the INSS field text until something assigns a value
     * here.
     */
    public String inssNumber = "";

    /**
     * May be null after onCreate, since Gson returns null when no JSON is stored; both onCreate
     * and saveForm branch on that.
     */
    public DadoAdicional additionalData = new DadoAdicional();

    public EditText nationalityInput;
    public EditText naturalityInput;
    public EditText inssInput;
    public Button birthDateButton;
    public Spinner genderSpinner;
    /**
     * Created in onCreate with today's date as its starting selection and a FormDateSetListener
     * that receives the chosen date.
     */
    public DatePickerDialog datePickerDialog;
    public ArrayAdapter genderAdapter;
    public static final int INITIAL_VALUE = 0;

    public final Gson gson = new Gson();

    public Button submitButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_dados_adicionais_pt2);
        // Local copy of the same alias; it is the object this method passes as Context.
        final FormularioDadosAdicionaisPt2Activity activity = this.activity;

        preferencesHelper = new SharedPreferencesHelper(PreferenceManager.getDefaultSharedPreferences(activity));
        // Built from the stored field list and this activity; it answers isUltimoModulo("15") here
        // and opens the next module in saveForm.
        stepTracker = new CandidaturaUtils(preferencesHelper.getCamposCandidatura(), this);
        additionalData = gson.fromJson(preferencesHelper.getDadoAdicionalCandidatura(), DadoAdicional.class);

        nationalityInput = findViewById(R.id.nationalityInput);
        naturalityInput = findViewById(R.id.naturalityInput);
        birthDateButton = findViewById(R.id.birthDateButton);
        genderSpinner = findViewById(R.id.genderSpinner);
        inssInput = findViewById(R.id.inssInput);

        ConfiguracaoInput inputConfig = DocumentUtils.getInputConfig(TipoDocumento.BENEFICIO_INSS);
        inssInput.setInputType(inputConfig.getInputType());
        // A numeric input type gets a key filter that allows digits plus the separators a mask may
        // add: space, dash, dot and slash.
        if (inputConfig.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            inssInput.setKeyListener(DigitsKeyListener.getInstance("0123456789 -./"));
        }
        String inssMask = inputConfig.getMask();
        // With a non-empty mask, the watcher reformats the INSS text as typed, handles focus and
        // supplies the hint placeholder; an empty mask leaves the field unformatted.
        if (!inssMask.isEmpty()) {
            MaskedTextChangedListener maskWatcher = new MaskedTextChangedListener(inssMask, inssInput, new CallbackAdapter(17, this));
            inssInput.addTextChangedListener(maskWatcher);
            inssInput.setOnFocusChangeListener(maskWatcher);
            inssInput.setHint(maskWatcher.placeholder());
        }

        nationalityInput.requestFocus();

        birthDateButton.setOnClickListener(new DadosAdicionaisPt2ClickListener(this, 0));

        findViewById(R.id.captureButton).setOnClickListener(new DadosAdicionaisPt2ClickListener(this, 1));

        submitButton = findViewById(R.id.nextButton);
        // This step checks module "15" for the last-module label and opens the module after "15"
        // on save, while its back callback is given 13.
        if (stepTracker.isUltimoModulo("15")) {
            submitButton.setText(getResources().getText(R.string.finalizar_candidatura));
        }
        submitButton.setOnClickListener(new DadosAdicionaisPt2ClickListener(this, 2));

        getOnBackPressedDispatcher().addCallback(
                new SignUpBackCallback(this, 13)
        );

        DatePickerDialog.OnDateSetListener dateSetListener = new FormDateSetListener(this, 1);
        // Calendar.MONTH is zero-based, so January is 0, which matches what DatePickerDialog
        // expects for its month argument.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(
                activity,
                AlertDialog.THEME_HOLO_DARK,
                dateSetListener,
                year, month, day
        );

        // Positions follow the array, with "M" at 0 and "F" at 1; the stored sex is matched
        // against these exact strings.
        genderAdapter = new ArrayAdapter(
                activity,
                R.layout.item_gender_spinner,
                new String[]{"M", "F"}
        );
        genderSpinner.setAdapter(genderAdapter);

        if (additionalData != null) {
            String dtNascimento;

            // A missing or empty stored date falls back to today in dd/MM/yyyy form; the month
            // gets +1 because Calendar.MONTH starts at 0.
            if (additionalData.getDtNascimento() != null && !additionalData.getDtNascimento().isEmpty()) {
                dtNascimento = additionalData.getDtNascimento();
            } else {
                cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
                dtNascimento = formatDate(day, month + 1, year);
            }

            birthDateButton.setText(dtNascimento);
            nationalityInput.setText(additionalData.getDsNacionalidade());
            naturalityInput.setText(additionalData.getDsNaturalidade());
            inssInput.setText(additionalData.getNrBeneficioInss());
            // getPosition looks up the stored string in the {"M", "F"} array to choose the spinner
            // item.
            genderSpinner.setSelection(genderAdapter.getPosition(additionalData.getSexo()));
            // Returning here skips the today fallback below, which runs only when nothing was
            // stored at all.
            return;
        }

        cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        birthDateButton.setText(formatDate(day, month + 1, year));
    }

    /**
     * Reads the views set up in onCreate, so it must run after onCreate.
     */
    public final void saveForm() {
        DadoAdicional.DadoAdicionalBuilder builder = new DadoAdicional.DadoAdicionalBuilder();
        Documento pis = null;

        // keep the fields filled in on the first part of the form
        if (additionalData != null) {
            if (additionalData.getPis() != null) {
                // The PIS is rebuilt field by field from the stored one; when the stored PIS is
                // null, pis stays null and null is what gets set.
                pis = new Documento
                        .DocumentoBuilder()
                        .setNomeMae(additionalData.getPis().getNomeMae())
                        .setNomePai(additionalData.getPis().getNomePai())
                        .setPathDocumento(additionalData.getPis().getPathDocumento())
                        .setNrDocumento(additionalData.getPis().getNrDocumento())
                        .build();
            }

            // These setters run only when stored data exists; with none, the phone fields and PIS
            // are never set on the builder.
            builder.setNrTelefoneReferencia(additionalData.getNrTelefoneReferencia())
                    .setCdPaisTelefoneReferencia(additionalData.getCdPaisTelefoneReferencia())
                    .setPIS(pis);
        }

        // A non-empty inssNumber takes precedence over the text shown in the field.
        builder.setDsNacionalidade(nationalityInput.getText().toString())
                .setDsNaturalidade(naturalityInput.getText().toString())
                .setDtNascimento(birthDateButton.getText().toString())
                .setSexo(genderSpinner.getSelectedItem().toString())
                .setNrBeneficioInss(inssNumber.isEmpty() ? inssInput.getText().toString() : inssNumber);

        DadoAdicional dadoAdicional = builder.build();

        // Written under the key the first part also uses, so each screen's save keeps the other's
        // fields; the tracker moves on only after the write.
        String dadoAdicionalJson = gson.toJson(dadoAdicional);
        preferencesHelper.setPreference("jsonDadoAdicionalCandidatura", dadoAdicionalJson);
        stepTracker.abrirProximoModulo("15");
    }

    /**
     * Zero-pads day and month to two digits and appends the year unchanged, which gives dd/MM/yyyy
     * for four-digit years. Example: day 5 and month 3 give "05/03/" followed by the year, while
     * day 12 stays "12". Callers pass a month that starts at 1.
     */
    public static String formatDate(int day, int month, int year) {
        String dayStr = Integer.toString(day);
        String monthStr = Integer.toString(month);

        if (month < 10) {
            monthStr = "0" + month;
        }

        if (day < 10) {
            dayStr = "0" + day;
        }

        return dayStr + "/" + monthStr + "/" + year;
    }
}
