/*
 * Collects four vehicle dimension values in a form, restoring a saved DimensaoVeiculo from shared
 * preferences and saving the edited one back there as JSON. onCreate binds the fields and
 * listeners, then fills the fields when a saved record exists. salvarDimensao parses the fields,
 * derives the gross weight through calcularPesoBruto, stores the result and opens the next module.
 * Numbers are shown with a decimal comma and turned back into dots before parsing.
 */
package br.com.midemex.formulariosCandidatura;

import app.form.listeners.SwitchCheckedListener;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.fragment.app.SignUpBackCallback;

import br.com.midemex.DocumentCaptureActivity;
import br.com.midemex.R;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.model.DimensaoVeiculo;
import br.com.midemex.util.XmlUtils;

import br.com.midemex.util.CandidaturaUtils;

import com.google.gson.Gson;

import app.form.listeners.DimensionClickListener;
import app.form.listeners.DimensionFocusListener;

import java.util.ArrayList;

public class FormularioDimensaoVeiculoActivity extends DocumentCaptureActivity {
    public final FormularioDimensaoVeiculoActivity activity;
    public Button btnSalvar;
    public static final int DEFAULT_CODE = 0;
    public EditText edtTara, edtLotacao, edtPesoBruto, edtCapacidadeBau;
    public Switch switchBau;
    public DimensaoVeiculo dimensaoVeiculo;
    public SharedPreferencesHelper preferencesHelper;
    public final Gson gson;
    public CandidaturaUtils formState;

    public FormularioDimensaoVeiculoActivity() {
        activity = this;
        dimensaoVeiculo = new DimensaoVeiculo();
        gson = new Gson();
        formState=new CandidaturaUtils();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formulario_dimensao_veiculo);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        preferencesHelper = new SharedPreferencesHelper(prefs);
        ArrayList<String> campos= preferencesHelper.getCamposCandidatura();
        formState= new CandidaturaUtils(campos,this);
        String jsonDimensaoVeiculo = preferencesHelper.getDimensaoVeiculoCandidatura();
        dimensaoVeiculo = gson.fromJson(jsonDimensaoVeiculo, DimensaoVeiculo.class);
        edtTara = findViewById(R.id.edit_text_tara);
        edtLotacao = findViewById(R.id.edit_text_lotacao);
        edtPesoBruto = findViewById(R.id.edit_text_peso_bruto);
        edtCapacidadeBau = findViewById(R.id.edit_text_capacidade_bau);
        switchBau = findViewById(R.id.switch_bau);
        // The switch is set off before its listener is attached, so this call does not notify
        // SwitchCheckedListener.
        switchBau.setChecked(false);
        edtTara.requestFocus();

        View ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new DimensionClickListener(this, 0));
        btnSalvar = findViewById(R.id.btn_salvar);
        if (formState.isUltimoModulo("11")){
            btnSalvar.setText(getResources().getText(R.string.formulario_completo));
        }
        btnSalvar.setOnClickListener(new DimensionClickListener(this, 1));
        this.getOnBackPressedDispatcher().addCallback(new SignUpBackCallback(this, 15));

        // Only tara and lotacao get focus listeners; these are the two inputs that
        // calcularPesoBruto adds together.
        edtTara.setOnFocusChangeListener(new DimensionFocusListener(this, 0));
        edtLotacao.setOnFocusChangeListener(new DimensionFocusListener(this, 1));

        switchBau.setOnCheckedChangeListener(new SwitchCheckedListener(this, 2));

        // With no saved record the method returns here, after all listeners are attached, leaving
        // a blank form that still works.
        DimensaoVeiculo dimensaoVeiculo = this.dimensaoVeiculo;
        if (dimensaoVeiculo == null) {
            return;
        }
        // Float.toString writes a dot, so a saved 2500.5 is shown as "2500,5"; the save path turns
        // the comma back into a dot before parsing.
        edtLotacao.setText(Float.toString(dimensaoVeiculo.getVlLotacao()).replace(".", ","));
        edtTara.setText(Integer.toString(this.dimensaoVeiculo.getVlTara()).replace(".", ","));
        edtCapacidadeBau.setText(Float.toString(this.dimensaoVeiculo.getVlCapacidadeBau()).replace(".", ","));
        edtPesoBruto.setText(Float.toString(this.dimensaoVeiculo.getVlPesoBruto()).replace(".", ","));
    }
    /**
     * Adds tara and lotacao as typed: for example "5000" and "2500,5" become 5000 + 2500.5 =
     * 7500.5. If either parse throws, the error is logged and 0 is returned.
     */
    public final float calcularPesoBruto() {
        int tara;
        float lotacao;
        try {
            tara = XmlUtils.toInt(edtTara.getText().toString());
            lotacao = XmlUtils.toFloat(
                    edtLotacao.getText().toString().replace(",", "."));
        } catch (Exception e) {
            Log.e("dimensaoVeiculo", e.getMessage());
            return 0;
        }
        return tara + lotacao;
    }
    /**
     * The gross weight is recomputed from tara and lotacao, not read from edtPesoBruto. The record
     * is stored as JSON under jsonDimensaoVeiculoCandidatura before the module after "11" is
     * opened; the same identifier drives the button label in onCreate.
     */
    public final void salvarDimensao() {
        int vlTara = XmlUtils.toInt(edtTara.getText().toString());
        float vlLotacao = XmlUtils.toFloat(
                edtLotacao.getText().toString().replace(",", "."));
        float vlPesoBruto = calcularPesoBruto();
        float vlCapacidadeBau = XmlUtils.toFloat(
                edtCapacidadeBau.getText().toString().replace(",", "."));
        DimensaoVeiculo dimensaoVeiculo = new DimensaoVeiculo.DimensaoVeiculoBuilder()
                .setVlCapacidadeBau(vlCapacidadeBau)
                .setVlLotacao(vlLotacao)
                .setVlPesoBruto(vlPesoBruto)
                .setVlTara(vlTara)
                .build();
        String jsonDimensaoVeiculo = gson.toJson(dimensaoVeiculo);
        preferencesHelper.setPreference("jsonDimensaoVeiculoCandidatura", jsonDimensaoVeiculo);
        formState.abrirProximoModulo("11");
    }
}
