package app.form.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import br.com.midemex.formulariosCandidatura.FormularioCnpjActivity;
import br.com.midemex.formulariosCandidatura.FormularioDimensaoVeiculoActivity;

/**
 * Kind 1: the CNPJ form's switch; while on, the document is not asked for, so its number and
 * attach button are hidden. Kind 2: the vehicle box switch; the box capacity is asked only while on.
 */
public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Activity activity;
    public final int kind;

    public SwitchCheckedListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int visibility = isChecked ? View.GONE : View.VISIBLE;
        switch (kind) {
            case 1: {
                FormularioCnpjActivity form = (FormularioCnpjActivity) activity;
                form.documentoInput.setVisibility(visibility);
                form.anexarButton.setVisibility(visibility);
                return;
            }
            default: {
                FormularioDimensaoVeiculoActivity form = (FormularioDimensaoVeiculoActivity) activity;
                form.edtCapacidadeBau.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        }
    }
}
