/*
 * Models a candidacy record that ties together despatch, driver and candidate-driver person codes,
 * terminal access data, a RadioTaxi, a reason, an acronym, a date kept as text, a sync flag and a
 * Status. Objects are assembled through the nested builder, whose build() copies ten values into a
 * new instance. Unlike the other models here, two fields stay changeable afterwards:
 * cdPessoaMotorista and status have public setters, so code holding the object can reassign the
 * driver or move it to another status without rebuilding it.
 */
package br.com.midemex.model;

public class Candidatura {

    private int cdPessoaDespacho;
    /**
     * The builder sets these two codes independently, and nothing checks whether they match or
     * differ.
     */
    private int cdPessoaMotorista, cdPessoaMotoristaCandidatura;
    private DadoAcessoTerminal dadoAcessoTerminal;
    private String dsMotivo, dsSigla, dtCandidatura;
    private RadioTaxi radioTaxi;
    private boolean stSincronizado;
    private Status status;

    public int getCdPessoaDespacho() {
        return cdPessoaDespacho;
    }

    public int getCdPessoaMotorista() {
        return cdPessoaMotorista;
    }

    public int getCdPessoaMotoristaCandidatura() {
        return cdPessoaMotoristaCandidatura;
    }

    public DadoAcessoTerminal getDadoAcessoTerminal() {
        return dadoAcessoTerminal;
    }

    public String getDsMotivo() {
        return dsMotivo;
    }

    public String getDsSigla() {
        return dsSigla;
    }

    public String getDtCandidatura() {
        return dtCandidatura;
    }

    public RadioTaxi getRadioTaxi() {
        return radioTaxi;
    }

    public boolean getStSincronizado() {
        return stSincronizado;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * This changes only this instance; the builder that produced it keeps its own value, so a
     * later build() from the same builder still uses the builder's number.
     */
    public void setCdPessoaMotorista(int cdPessoaMotorista) {
        this.cdPessoaMotorista = cdPessoaMotorista;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * As a nested class it can assign Candidatura's private fields, and build() relies on this for
     * the eight fields that have no public setter.
     */
    public static class CandidaturaBuilder{

        private int cdPessoaDespacho;
        private int cdPessoaMotorista, cdPessoaMotoristaCandidatura;
        private DadoAcessoTerminal dadoAcessoTerminal;
        private RadioTaxi radioTaxi;
        private String dsMotivo, dsSigla, dtCandidatura, nrTelefoneEstabelecimento;
        private boolean stSincronizado;
        private Status status;

        public static CandidaturaBuilder builder(){return new CandidaturaBuilder();}

        /**
         * Reference fields such as radioTaxi, dadoAcessoTerminal and status are stored as the same
         * objects the builder holds, so every instance built from one builder shares them. Unset
         * ints stay 0, strings stay null, and stSincronizado stays false.
         */
        public Candidatura build(){
            Candidatura candidatura = new Candidatura();
            candidatura.radioTaxi = this.radioTaxi;
            candidatura.cdPessoaMotorista = this.cdPessoaMotorista;
            candidatura.cdPessoaMotoristaCandidatura = this.cdPessoaMotoristaCandidatura;
            candidatura.dsMotivo = this.dsMotivo;
            candidatura.dtCandidatura = this.dtCandidatura;
            candidatura.status = this.status;
            candidatura.dadoAcessoTerminal = this.dadoAcessoTerminal;
            candidatura.dsSigla = this.dsSigla;
            candidatura.cdPessoaDespacho = this.cdPessoaDespacho;
            candidatura.stSincronizado = this.stSincronizado;
            return candidatura;
        }

        public CandidaturaBuilder setCdPessoaDespacho(int cdPessoaDespacho) {
            this.cdPessoaDespacho = cdPessoaDespacho;
            return this;
        }

        public CandidaturaBuilder setCdPessoaMotorista(int cdPessoaMotorista) {
            this.cdPessoaMotorista = cdPessoaMotorista;
            return this;
        }

        public CandidaturaBuilder setCdPessoaMotoristaCandidatura(int cdPessoaMotoristaCandidatura) {
            this.cdPessoaMotoristaCandidatura = cdPessoaMotoristaCandidatura;
            return this;
        }

        public CandidaturaBuilder setDadoAcessoTerminal(DadoAcessoTerminal dadoAcessoTerminal) {
            this.dadoAcessoTerminal = dadoAcessoTerminal;
            return this;
        }

        public CandidaturaBuilder setDsMotivo(String dsMotivo) {
            this.dsMotivo = dsMotivo;
            return this;
        }

        public CandidaturaBuilder setDsSigla(String dsSigla) {
            this.dsSigla = dsSigla;
            return this;
        }

        public CandidaturaBuilder setDtCandidatura(String dtCandidatura) {
            this.dtCandidatura = dtCandidatura;
            return this;
        }

        public CandidaturaBuilder setRadioTaxi(RadioTaxi radioTaxi) {
            this.radioTaxi = radioTaxi;
            return this;
        }

        public CandidaturaBuilder setStSincronizado(boolean stSincronizado) {
            this.stSincronizado = stSincronizado;
            return this;
        }

        public CandidaturaBuilder setStatus(Status status) {
            this.status = status;
            return this;
        }
    }

}
