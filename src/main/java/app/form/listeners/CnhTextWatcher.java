/*
 * Clears a picked value in FormularioCnhActivity as soon as its text field is edited, so an old
 * choice does not outlive the text that named it. Only onTextChanged acts: option 0 clears
 * orgaoEmissor, 1 clears estado and any other value clears cidade. This mapping differs from the
 * one in CnhSpinnerItemListener, where 0 means estado.
 */
package app.form.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.midemex.formulariosCandidatura.FormularioCnhActivity;

/**
 * Descarta a escolha anterior quando o texto do campo muda.
 */
public final class CnhTextWatcher implements TextWatcher {

    private final FormularioCnhActivity activity;
    private final int option;

    public CnhTextWatcher(FormularioCnhActivity activity, int option){
        this.option = option;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (option){

            case 0:
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
        switch (option){

            case 0:
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start,
                                    int before, int count) {
        switch (option){

            case 0:

                // The reset fires on every change, including a single added or deleted character.
                if(activity.orgaoEmissor != null) {
                    activity.orgaoEmissor = null;
                }

                break;

            case 1:

                if(activity.estado != null) {
                    activity.estado = null;
                }

                break;

            default:
                if(activity.cidade != null) {
                    activity.cidade = null;
                }

                break;
        }
    }

}
