package androidx.fragment.app;

import androidx.activity.OnBackPressedCallback;

import br.com.midemex.UsuarioCnhActivity;
import br.com.midemex.UsuarioCpfActivity;
import br.com.midemex.formulariosCandidatura.FormularioAntecedentesPenaisActivity;
import br.com.midemex.formulariosCandidatura.FormularioAnttActivity;
import br.com.midemex.formulariosCandidatura.FormularioApoliceSeguroActivity;
import br.com.midemex.formulariosCandidatura.FormularioAutorizacaoTrafegoActivity;
import br.com.midemex.formulariosCandidatura.FormularioCnhActivity;
import br.com.midemex.formulariosCandidatura.FormularioCnpjActivity;
import br.com.midemex.formulariosCandidatura.FormularioCpfActivity;
import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisActivity;
import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisPt2Activity;
import br.com.midemex.formulariosCandidatura.FormularioDadosAdicionaisVeiculoActivity;
import br.com.midemex.formulariosCandidatura.FormularioDimensaoVeiculoActivity;
import br.com.midemex.formulariosCandidatura.FormularioEnderecoActivity;
import br.com.midemex.formulariosCandidatura.FormularioEquidadeGeneroActivity;
import br.com.midemex.formulariosCandidatura.FormularioExameToxicologicoActivity;
import br.com.midemex.formulariosCandidatura.FormularioRegistroCondutorActivityInterface;
import br.com.midemex.formulariosCandidatura.FormularioRenavamActivity;
import br.com.midemex.formulariosCandidatura.FormularioRgActivity;

/**
 * Back of the sign-up and candidature screens: like the header arrow, it saves what was typed
 * without validation and moves on. The kind says which screen built it.
 */
public final class w_2 extends OnBackPressedCallback {
    public final Object activity;
    public final int kind;

    public w_2(Object activity, int kind) {
        super(true);
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void handleOnBackPressed() {
        switch (kind) {
            case 2: ((UsuarioCnhActivity) activity).saveCnhData(); return;
            case 3: ((UsuarioCpfActivity) activity).saveCpfData(); return;
            case 5: ((FormularioAntecedentesPenaisActivity) activity).saveDocument(); return;
            case 6: ((FormularioAnttActivity) activity).saveDocument(); return;
            case 7: ((FormularioApoliceSeguroActivity) activity).saveDocument(); return;
            case 8: ((FormularioAutorizacaoTrafegoActivity) activity).saveDocument(); return;
            case 9: ((FormularioCnhActivity) activity).salvarCnh(); return;
            case 10: ((FormularioCnpjActivity) activity).salvarCnpj(); return;
            case 11: ((FormularioCpfActivity) activity).salvarCpf(); return;
            case 12: ((FormularioDadosAdicionaisActivity) activity).saveForm(); return;
            case 13: ((FormularioDadosAdicionaisPt2Activity) activity).saveForm(); return;
            case 14: ((FormularioDadosAdicionaisVeiculoActivity) activity).salvarDados(); return;
            case 15: ((FormularioDimensaoVeiculoActivity) activity).salvarDimensao(); return;
            case 16: ((FormularioEnderecoActivity) activity).saveEndereco(); return;
            case 17: ((FormularioEquidadeGeneroActivity) activity).saveDocumento(); return;
            case 18: ((FormularioExameToxicologicoActivity) activity).saveDocumento(); return;
            case 19: ((FormularioRegistroCondutorActivityInterface) activity).saveDocumento(); return;
            case 20: ((FormularioRenavamActivity) activity).saveRenavam(); return;
            default: ((FormularioRgActivity) activity).saveRg();
        }
    }
}
