/*
 * Moves the user through the candidacy form screens in the order given by a list of module ids.
 * abrirModulo maps an id to its form activity, starts it and finishes the current activity.
 * abrirProximoModulo and abrirModuloAnterior find the current id's position in the list and step
 * forward or back. Past the end they open CandidaturaFinalizadaActivity, and before the start they
 * open DashboardFrotaActivity. Every navigation finishes the current screen, so only one form
 * stays on the back stack. With the no-argument constructor both fields stay null, and only
 * abrirDialogCampoIncompleto can be used.
 */
package br.com.midemex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.midemex.CandidaturaFinalizadaActivity;
import br.com.midemex.DashboardFrotaActivity;
import br.com.midemex.R;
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

import java.util.List;

/**
 * Class de utilitários genéricos das activities de candidatura.
 */
public class CandidaturaUtils {

    /**
     * Ordered module ids as strings, matching the cases in abrirModulo; with duplicate ids,
     * indexOf always finds the first occurrence.
     */
    private List<String> modulos;
    private Activity activity;

    public CandidaturaUtils(){}

    public CandidaturaUtils(List<String> modulos, Activity activity){
        this.modulos = modulos;
        this.activity = activity;
    }

    //Abre o modulo com base no idModulo informado;
    public void abrirModulo(String idModulo){
        // An id with no matching case leaves the intent null, so nothing opens and the current
        // activity stays open.
        Intent intent = null;
        // A switch on a null String throws NullPointerException.
        switch (idModulo){
            case "3":
                intent = new Intent(activity, FormularioRgActivity.class);
                break;
            case "1":
                intent = new Intent(activity, FormularioCpfActivity.class);
                break;
            case "17":
                intent = new Intent(activity, FormularioCnpjActivity.class);
                break;
            // "-1" is a real id here and opens the CNH form.
            case "-1":
                intent = new Intent(activity, FormularioCnhActivity.class);
                break;
            case "4":
                intent = new Intent(activity, FormularioRenavamActivity.class);
                break;
            case "16":
                intent = new Intent(activity, FormularioDadosAdicionaisVeiculoActivity.class);
                break;
            case "12":
                intent = new Intent(activity, FormularioDadosAdicionaisActivity.class);
                break;
            case "15":
                intent = new Intent(activity, FormularioDadosAdicionaisPt2Activity.class);
                break;
            case "11":
                intent = new Intent(activity, FormularioDimensaoVeiculoActivity.class);
                break;
            case "7":
                intent = new Intent(activity, FormularioEquidadeGeneroActivity.class);
                break;
            case "8":
                intent = new Intent(activity, FormularioExameToxicologicoActivity.class);
                break;
            case "6":
                intent = new Intent(activity, FormularioAntecedentesPenaisActivity.class);
                break;
            case "10":
                intent = new Intent(activity, FormularioAnttActivity.class);
                break;
            case "5":
                intent = new Intent(activity, FormularioApoliceSeguroActivity.class);
                break;
            case "14":
                intent = new Intent(activity, FormularioAutorizacaoTrafegoActivity.class);
                break;
            case "13":
                intent = new Intent(activity, FormularioRegistroCondutorActivityInterface.class);
                break;
            case "9":
                intent = new Intent(activity, FormularioEnderecoActivity.class);
                break;
        }
        if (intent != null){
            activity.startActivity(intent);
            // The current form is finished after the next one starts, so going back is only
            // possible through abrirModuloAnterior.
            activity.finish();
        }
    }

    //Abre o proximo modulo da lista
    public void abrirProximoModulo(String idModuloAtual){
        // For the list ["1","3","9"], current "3" gives position 1+1=2 and opens "9", and current
        // "9" gives 3, which finishes the candidacy. An id missing from the list gives -1+1=0 and
        // opens the first module.
        int posicao = modulos.indexOf(idModuloAtual);
        posicao++;
        if (posicao < modulos.size()){
            this.abrirModulo(modulos.get(posicao));
        }else{
            this.abrirCandidaturaFinalizada();
        }
    }

    //Abre o modulo anterior
    public void abrirModuloAnterior(String idModuloAtual){
        // The first module, or an id missing from the list (-1-1=-2), falls below zero and returns
        // to the dashboard.
        int posicao = modulos.indexOf(idModuloAtual);
        posicao--;
        if (posicao < 0){
            Intent intent = new Intent(activity, DashboardFrotaActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }else{
            this.abrirModulo(modulos.get(posicao));
        }
    }

    //Checa se é o ultimo modulo
    public boolean isUltimoModulo(String idModuloAtual){
        // With an empty list this is true for any id; with a non-empty list, an id missing from it
        // gives position 0 and returns false.
        int posicao = modulos.indexOf(idModuloAtual);
        posicao++;
        return posicao >= modulos.size();
    }

    //Finaliza a candidatura, redireciona para a CandidaturaFinalizadaActivity
    private void abrirCandidaturaFinalizada(){
        // The finished-candidacy screen replaces the last form, so the user cannot return to it
        // with the back button.
        Intent intent = new Intent(activity,
                CandidaturaFinalizadaActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    //Abre um dialog informando que o modulo não foi preenchido corretamente
    public void abrirDialogCampoIncompleto(Context context, DialogInterface.OnClickListener listener){
        // The dialog is shown at once and cannot be cancelled, so it closes only through the Ok
        // button, which calls the given listener.
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.textCandidaturaIncompleta))
                .setMessage(context.getResources().getString(R.string.textPreencherDocIncompleto))
                .setPositiveButton("Ok", listener)
                .setCancelable(false)
                .show();
    }
}
