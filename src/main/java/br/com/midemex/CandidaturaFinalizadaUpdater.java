/*
 * Copies one set of loaded registration records into a CandidaturaFinalizadaActivity and then
 * starts its upload task. The constructor only captures the records. run() assigns each record to
 * its activity field, putting a new empty instance in place of any null one. The upload in
 * CandidaturaUploadRunnable reads fields such as cpf, apoliceSeguro and antt without null checks,
 * so these defaults matter when both point at the same activity. The submit task is started last,
 * on the same thread, so it sees every field already set.
 */
package br.com.midemex;

import br.com.midemex.model.Candidatura;
import br.com.midemex.model.Cnh;
import br.com.midemex.model.DadoAdicional;
import br.com.midemex.model.DadoAdicionalVeiculo;
import br.com.midemex.model.DimensaoVeiculo;
import br.com.midemex.model.Documento;
import br.com.midemex.model.Endereco;
import br.com.midemex.model.Rg;
import br.com.midemex.model.Veiculo;

/**
 * Runnable that holds one snapshot of the registration data. The field names differ from the
 * activity fields they fill in run().
 */
public final class CandidaturaFinalizadaUpdater implements Runnable {
    public final CandidaturaFinalizadaActivity activity;
    public final Endereco endereco;
    public final Documento documento;
    public final Cnh cnh;
    public final Rg rg;
    public final Veiculo veiculo;
    public final Documento documentoApolice;
    public final Documento documentoAntecedentes;
    public final Documento documentoEquidade;
    public final Documento documentoExame;
    public final Documento documentoAntt;
    public final DimensaoVeiculo dimensaoVeiculo;
    public final DadoAdicional dadoAdicional;
    public final DadoAdicionalVeiculo dadoAdicionalVeiculo;
    /**
     * Goes to activity.registroCondutor, which the upload reads through loadDocumentBitmap.
     */
    public final Documento documentoRegistroCondutor;
    /**
     * Goes to activity.cnpj, which the upload sends as the traffic-authorization image.
     */
    public final Documento documentoTrafego;
    /**
     * Goes to activity.documentoAdicional, whose image is sent as the social contract and whose
     * number is sent as nrCnpj.
     */
    public final Documento documentoContratoSocial;
    public final Candidatura candidatura;
    /**
     * Goes to activity.tipoCondutorIndex, which the upload sends as cdTipoCondutor.
     */
    public final int tipoCondutor;
    /**
     * Started at the end of run(), after all activity fields are assigned.
     */
    public final CandidaturaUploadRunnable submitTask;

    public CandidaturaFinalizadaUpdater(
            CandidaturaFinalizadaActivity activity,
            Endereco endereco,
            Documento documento,
            Cnh cnh,
            Rg rg,
            Veiculo veiculo,
            Documento documentoApolice,
            Documento documentoAntecedentes,
            Documento documentoEquidade,
            Documento documentoExame,
            Documento documentoAntt,
            DimensaoVeiculo dimensaoVeiculo,
            DadoAdicional dadoAdicional,
            DadoAdicionalVeiculo dadoAdicionalVeiculo,
            Documento documentoRegistroCondutor,
            Documento documentoTrafego,
            Documento documentoContratoSocial,
            Candidatura candidatura,
            int tipoCondutor,
            CandidaturaUploadRunnable submitTask
    ) {
        this.activity = activity;
        this.endereco = endereco;
        this.documento = documento;
        this.cnh = cnh;
        this.rg = rg;
        this.veiculo = veiculo;
        this.documentoApolice = documentoApolice;
        this.documentoAntecedentes = documentoAntecedentes;
        this.documentoEquidade = documentoEquidade;
        this.documentoExame = documentoExame;
        this.documentoAntt = documentoAntt;
        this.dimensaoVeiculo = dimensaoVeiculo;
        this.dadoAdicional = dadoAdicional;
        this.dadoAdicionalVeiculo = dadoAdicionalVeiculo;
        this.documentoRegistroCondutor = documentoRegistroCondutor;
        this.documentoTrafego = documentoTrafego;
        this.documentoContratoSocial = documentoContratoSocial;
        this.candidatura = candidatura;
        this.tipoCondutor = tipoCondutor;
        this.submitTask = submitTask;
    }

    @Override
    public void run() {
        // Each null record becomes an empty instance, so later reads such as getPathDocumento()
        // have an object to call. A null endereco, for example, becomes new Endereco().
        activity.endereco = endereco != null ? endereco : new Endereco();
        activity.cpf = documento != null ? documento : new Documento();
        activity.cnh = cnh != null ? cnh : new Cnh();
        activity.rg = rg != null ? rg : new Rg();
        activity.veiculo = veiculo != null ? veiculo : new Veiculo();
        activity.apoliceSeguro = documentoApolice != null ? documentoApolice : new Documento();
        activity.antecedentesPenais = documentoAntecedentes != null ? documentoAntecedentes : new Documento();
        activity.equidadeGenero = documentoEquidade != null ? documentoEquidade : new Documento();
        activity.exameToxicologico = documentoExame != null ? documentoExame : new Documento();
        activity.antt = documentoAntt != null ? documentoAntt : new Documento();
        activity.dimensaoVeiculo = dimensaoVeiculo != null ? dimensaoVeiculo : new DimensaoVeiculo();
        activity.dadoAdicional = dadoAdicional != null ? dadoAdicional : new DadoAdicional();
        activity.dadoAdicionalVeiculo = dadoAdicionalVeiculo != null ? dadoAdicionalVeiculo : new DadoAdicionalVeiculo();
        activity.registroCondutor = documentoRegistroCondutor != null ? documentoRegistroCondutor : new Documento();
        // The traffic document goes into the field named cnpj, not into a field named after
        // traffic.
        activity.cnpj = documentoTrafego != null ? documentoTrafego : new Documento();
        activity.documentoAdicional = documentoContratoSocial != null ? documentoContratoSocial : new Documento();
        // Unlike the records above, candidatura has no empty default. The upload calls
        // candidatura.getRadioTaxi() right away, so it must not be null here.
        activity.candidatura = candidatura;
        activity.tipoCondutorIndex = tipoCondutor;
        // Runs synchronously on the calling thread. With mode 0 it only shows the sending dialog;
        // any other mode performs the whole network upload on this thread.
        submitTask.run();
    }
}
