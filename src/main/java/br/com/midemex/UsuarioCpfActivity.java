/*
 * Runs the CPF step of the signup flow. It parses the stored signup record from shared preferences
 * and restores the saved CPF number and document preview. On back or up navigation, saveCpfData
 * stores the CPF part and replaces this screen with the address screen. The number field's input
 * type and mask come from the CPF input configuration. The file path that gets saved is the
 * capture state inherited from DocumentCaptureActivity.
 */
package br.com.midemex;

import androidx.appcompat.app.ActionBar;
import app.device.DocumentUtils;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.ConfiguracaoInput;
import br.com.midemex.model.DadoCadastroUsuario;
import br.com.midemex.model.Documento;
import br.com.midemex.model.TipoDocumento;

import com.google.gson.Gson;

public class UsuarioCpfActivity extends DocumentCaptureActivity {
    public final UsuarioCpfActivity activity = this;
    public EditText cpfInput;
    public ImageView documentImage;
    public Bitmap documentBitmap;

    public SharedPreferencesHelper preferencesHelper;
    public final Gson gson = new Gson();
    /**
     * While empty, saveCpfData takes the number from cpfInput instead.
     */
    public String documentNumber = "";
    /**
     * Replaced in onCreate by the parsed record, which also carries the parts written by the CNH
     * screen.
     */
    public DadoCadastroUsuario dadoCadastro = new DadoCadastroUsuario();

    /**
     * Up does not go back to the CNH screen; it saves and forwards to the address screen, and
     * returning true marks it as handled.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        saveCpfData();
        return true;
    }
    /**
     * Only the number and the path are stored for the CPF, with no MIME type. The rest of the
     * record, CNH included, is written back as it was loaded.
     */
    public final void saveCpfData() {
        String nrDocumento =  documentNumber.isEmpty() ? cpfInput.getText().toString() : documentNumber;
        Documento doc = AppHelpers.newDocumentoBuilder(nrDocumento).setPathDocumento(capturedUri).build();
        dadoCadastro.setCpf(doc);
        String formatJson = gson.toJson(dadoCadastro);
        preferencesHelper.setPreference("jsonDadosUsuario", formatJson);

        Intent intent = new Intent(this, UsuarioEnderecoActivity.class);
        startActivity(intent);
        // finish removes this screen, so back from the address screen does not land here.
        finish();
    }

    @Override
    public final void onBackPressed() {
        saveCpfData();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usuario_cpf);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBarHandle = getSupportActionBar();
        actionBarHandle.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        preferencesHelper = new SharedPreferencesHelper(prefs);
        String dadoUsuario = preferencesHelper.getDadosUsuario();
        // Null when nothing is stored yet; an empty record then takes its place.
        dadoCadastro = gson.fromJson(dadoUsuario, DadoCadastroUsuario.class);
        if (dadoCadastro == null) {
            dadoCadastro = new DadoCadastroUsuario();
        }

        cpfInput = findViewById(R.id.edtCPF);
        documentImage = findViewById(R.id.imgDocumentoCPF);

        cpfInput.requestFocus();

        // Take photo, continue and load file each get their own listener mode: 0, 1 and 2.
        findViewById(R.id.btnTirarFoto).setOnClickListener(new UsuarioCpfClickListener(this, 0));
        findViewById(R.id.btnContinuar).setOnClickListener(new UsuarioCpfClickListener(this, 1));
        findViewById(R.id.btnLoadFile).setOnClickListener(new UsuarioCpfClickListener(this, 2));

        ConfiguracaoInput configInput = DocumentUtils.getInputConfig(TipoDocumento.CPF);
        cpfInput.setInputType(configInput.getInputType());
        // Slash is accepted here besides digits, space, hyphen and dot, so a number such as
        // "123.456.789-09" can be typed with its separators.
        if(configInput.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            String allowedChars = "0123456789 -./";
            DigitsKeyListener listener = DigitsKeyListener.getInstance(allowedChars);
            cpfInput.setKeyListener(listener);
        }
        // With a non-empty mask, one masked-input listener follows both text and focus changes and
        // supplies the placeholder used as the hint.
        if(!configInput.getMask().isEmpty()){
            MaskedTextChangedListener textWatcher = new MaskedTextChangedListener(configInput.getMask(), cpfInput, new UsuarioCpfCallback(this));
            cpfInput.addTextChangedListener(textWatcher);
            cpfInput.setOnFocusChangeListener(textWatcher);
            cpfInput.setHint(textWatcher.placeholder());
        }

        getOnBackPressedDispatcher().addCallback(new SignUpBackCallback(this, 3));

        // fileSaver is a field inherited from DocumentCaptureActivity, set here to a separate
        // instance of the same callback type used for the mask.
        fileSaver = new UsuarioCpfCallback(this);

        // dadoCadastro cannot be null here after the fallback above, so only a missing CPF part
        // skips the restore.
        if(dadoCadastro != null && dadoCadastro.getCpf() != null) {
            cpfInput.setText(dadoCadastro.getCpf().getNrDocumento());
            if (dadoCadastro.getCpf().getPathDocumento() != null && !dadoCadastro.getCpf().getPathDocumento().isEmpty()) {
                // The file is decoded as an image only. If decodeFile returns null, the view gets
                // no bitmap and keeps its layout visibility.
                documentBitmap = BitmapFactory.decodeFile(dadoCadastro.getCpf().getPathDocumento());
                capturedUri = dadoCadastro.getCpf().getPathDocumento();
                documentImage.setImageBitmap(documentBitmap);
                if (documentBitmap != null && documentBitmap.getByteCount() > 0) {
                    documentImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
