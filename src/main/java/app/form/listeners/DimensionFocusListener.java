/*
 * When a watched field loses focus, recomputes the gross weight with calcularPesoBruto and writes
 * it to edtPesoBruto with a decimal comma. For example 1500.5 is shown as "1500,5". Both variants
 * behave the same, and gaining focus changes nothing.
 */
package app.form.listeners;

import android.view.View;

import br.com.midemex.formulariosCandidatura.FormularioDimensaoVeiculoActivity;

public final class DimensionFocusListener implements View.OnFocusChangeListener {
    public final int variant;

    public final FormularioDimensaoVeiculoActivity activity;

    public DimensionFocusListener(FormularioDimensaoVeiculoActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        FormularioDimensaoVeiculoActivity activity = this.activity;

        switch (variant) {
            case 0:
                if (hasFocus) {
                    int code = FormularioDimensaoVeiculoActivity.DEFAULT_CODE;
                } else {
                    // Float.toString always has a decimal part, so 1500 shows as "1500,0". From
                    // 10^7 upward it uses exponent form, so 1.0E7 shows as "1,0E7".
                    activity.edtPesoBruto.setText(Float.toString(activity.calcularPesoBruto()).replace(".", ","));
                }
                break;
            default:
                if (hasFocus) {
                    int code = FormularioDimensaoVeiculoActivity.DEFAULT_CODE;
                } else {
                    activity.edtPesoBruto.setText(Float.toString(activity.calcularPesoBruto()).replace(".", ","));
                }
                break;
        }
    }

}
