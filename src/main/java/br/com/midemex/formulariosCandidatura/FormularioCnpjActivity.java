package br.com.midemex.formulariosCandidatura;

import app.device.DocumentUtils;

import com.redmadrobot.inputmask.MaskedTextChangedListener;

import app.form.listeners.SwitchCheckedListener;

import android.content.SharedPreferences;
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
import android.widget.Switch;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.AppHelpers;
import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.form.listeners.CnpjFormClickListener;
import app.form.listeners.CnpjPhotoCallback;

import java.util.ArrayList;

/**
 * Tela de anexo de CNPJ. Permite inserir o número do documento e anexar
 * foto do documento.
 *
 */
public class FormularioCnpjActivity extends DocumentCaptureActivity {

    /** Input que armazena o número do CNPJ. */
    public EditText documentoInput;
    /** Botões do formulário. */
    public Button anexarButton, confirmButton;
    /** Imagem que exibe a foto do documento. */
    public ImageView documentImage;
    /** Switch do formulário. */
    public Switch tipoSwitch;
    /** Objeto Documento que encapsula os dados a serem salvos. */
    public Documento documento = new Documento();
    /** Bitmap do documento carregado do armazenamento. */
    public Bitmap documentBitmap;
    /** Referência própria para uso em callbacks/listeners. */
    public final FormularioCnpjActivity activity = this;

    public static final int FLAG_NONE = 0;
    /** SharedPreferences utilizado para salvar o JSON deste formulário. */
    public SharedPreferencesHelper preferencesHelper;
    /** Número informado pelo usuário. */
    public String documentoNumero = "";
    /** Gson para serializar entidades. */
    public final Gson gson = new Gson();
    /** Controle dos campos do formulário de candidatura. */
    public CandidaturaUtils formHelper = new CandidaturaUtils();

    // region Main

    /**
     * Configura os listeners, carrega dados salvos e inicializa os componentes de UI.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.formulario_cnpj);

        // The activity itself is the context for the default preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferencesHelper = new SharedPreferencesHelper(preferences);
        ArrayList<String> campos = preferencesHelper.getCamposCandidatura();
        // This replaces the default helper from the field initializer with one built from the
        // saved candidature fields.
        formHelper = new CandidaturaUtils(campos, this);
        documentoInput = findViewById(R.id.inputCnpj);
        documentImage = findViewById(R.id.request);

        tipoSwitch = findViewById(R.id.autoSplit);
        anexarButton = findViewById(R.id.demo);

        String json = preferencesHelper.getCnpjCandidatura();
        // documento may be null here. The restore block below checks it before use.
        documento = gson.fromJson(json, Documento.class);

        documentoInput.requestFocus();

        tipoSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this, 1));

        findViewById(R.id.append_hook).setOnClickListener(new CnpjFormClickListener(this, 0));

        // Botão de confirmação
        confirmButton = findViewById(R.id.certificate);

        // "17" is this form's field code. It must match the code passed to concluirCampo in
        // salvarCnpj.
        if (formHelper.isUltimoModulo("17")) {
            confirmButton.setText(getResources().getText(R.string.salvar));
        }

        confirmButton.setOnClickListener(new CnpjFormClickListener(this, 1));

        anexarButton.setOnClickListener(new CnpjFormClickListener(this, 2));

        // Configura o input principal com base na configuração do tipo de documento
        ConfiguracaoInput config = DocumentUtils.getInputConfig(TipoDocumento.CNPJ);
        documentoInput.setInputType(config.getInputType());

        if (config.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            // The slash is accepted alongside digits, space, hyphen and dot, so formatted CNPJ
            // numbers can be typed.
            documentoInput.setKeyListener(DigitsKeyListener.getInstance("0123456789 -./"));
        }

        // With an empty mask, the input gets no watcher and no hint.
        if (!config.getMask().isEmpty()) {
            MaskedTextChangedListener watcher = new MaskedTextChangedListener(config.getMask(), documentoInput, new CnpjPhotoCallback(this));
            documentoInput.addTextChangedListener(watcher);
            documentoInput.setOnFocusChangeListener(watcher);
            documentoInput.setHint(watcher.placeholder());
        }

        OnBackPressedDispatcher dispatcher = getOnBackPressedDispatcher();
        dispatcher.addCallback(new SignUpBackCallback(this, 10));

        fileSaver = new CnpjPhotoCallback(this);

        // The number is restored only when a path was saved (not null). An empty path restores the
        // number but no image.
        if (documento != null && documento.getPathDocumento() != null) {
            documentoInput.setText(documento.getNrDocumento());

            if (!documento.getPathDocumento().isEmpty()) {
                documentBitmap = BitmapFactory.decodeFile(documento.getPathDocumento());
                capturedUri = documento.getPathDocumento();
                documentImage.setImageBitmap(documentBitmap);

                // The image view is shown only when decoding produced a non-empty bitmap.
                if (documentBitmap != null && documentBitmap.getByteCount() > 0) {
                    documentImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    // endregion

    // region Metodos comuns

    /**
     * Salva o objeto {@link Documento} em JSON e sinaliza ao {@link CandidaturaUtils}.
     */
    public final void salvarCnpj() {
        // A non-empty documentoNumero takes precedence over the input text.
        String numero = documentoNumero.isEmpty() ? documentoInput.getText().toString() : documentoNumero;
        // Only the number and attachment path are stored. No mime type is kept for CNPJ.
        Documento doc = AppHelpers.newDocumentoBuilder(numero).setPathDocumento(capturedUri).build();
        String json = gson.toJson(doc);
        preferencesHelper.setPreference("jsonCnpjCandidatura", json);

        // The field is marked complete after the JSON is saved, using the same "17" code checked
        // in onCreate.
        formHelper.abrirProximoModulo("17");
    }
    // endregion
}
