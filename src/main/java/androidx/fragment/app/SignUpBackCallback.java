package androidx.fragment.app;

import android.app.Activity;
import android.preference.PreferenceManager;

import androidx.activity.OnBackPressedCallback;

import br.com.midemex.UsuarioCnhActivity;
import br.com.midemex.UsuarioCpfActivity;
import br.com.midemex.data.SharedPreferencesHelper;
import br.com.midemex.util.CandidaturaUtils;

/**
 * Back of the sign-up and candidature screens; the kind says which screen built it. On the sign-up
 * steps (2 CNH, 3 CPF) it saves what was typed and returns a step, like the header arrow. On a
 * candidature form (5 to 21) it opens the previous field, as the forms' back arrow does, saving
 * nothing.
 */
public final class SignUpBackCallback extends OnBackPressedCallback {
    /** Field code of the candidature form of each kind, from kind 5 on. */
    private static final String[] CAMPOS = {"6", "10", "5", "14", "-1", "17", "1", "12", "15", "16", "11", "9", "7", "8", "13", "4", "3"};
    public final Object activity;
    public final int kind;

    public SignUpBackCallback(Object activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (kind) {
            case 2: ((UsuarioCnhActivity) activity).saveCnhData(); return;
            case 3: ((UsuarioCpfActivity) activity).saveCpfData(); return;
            default:
                Activity form = (Activity) activity;
                new CandidaturaUtils(new SharedPreferencesHelper(PreferenceManager.getDefaultSharedPreferences(form)).getCamposCandidatura(), form)
                        .abrirModuloAnterior(CAMPOS[kind - 5]);
        }
    }
}
