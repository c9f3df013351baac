package br.com.midemex.model;

/**
 * Holds a PessoaOcorrencia record of four int codes (cdPessoaOcorrencia, cdPessoa,
 * cdTipoOcorrencia, cdPai) and a dsMotivoOcorrencia string, readable only through getters. The
 * nested builder gathers the values through chained setters, and build copies all five into a new
 * instance.
 */
public class PessoaOcorrencia {

    private int cdPessoaOcorrencia;
    private int cdPessoa;
    private int cdTipoOcorrencia;
    /**
     * An int, so it cannot be null: when setCdPai is never called it reads as 0.
     */
    private int cdPai;
    private String dsMotivoOcorrencia;

    public int getCdPai() {
        return cdPai;
    }

    public int getCdPessoa() {
        return cdPessoa;
    }

    public int getCdPessoaOcorrencia() {
        return cdPessoaOcorrencia;
    }

    public int getCdTipoOcorrencia() {
        return cdTipoOcorrencia;
    }

    public String getDsMotivoOcorrencia() {
        return dsMotivoOcorrencia;
    }

    public static class PessoaOcorrenciaBuilder {
        private int cdPessoaOcorrencia;
        private int cdPessoa;
        private int cdTipoOcorrencia;
        private int cdPai;
        private String dsMotivoOcorrencia;

        public static PessoaOcorrenciaBuilder builder() {
            return new PessoaOcorrenciaBuilder();
        }

        /**
         * Copies the builder's current values on each call; unset codes become 0 and an unset
         * dsMotivoOcorrencia becomes null, so a 0 code looks the same whether it was set or left
         * out.
         */
        public PessoaOcorrencia build() {
            PessoaOcorrencia ocorrencia = new PessoaOcorrencia();
            ocorrencia.cdPessoaOcorrencia = this.cdPessoaOcorrencia;
            ocorrencia.cdPessoa = this.cdPessoa;
            ocorrencia.cdTipoOcorrencia = this.cdTipoOcorrencia;
            ocorrencia.cdPai = this.cdPai;
            ocorrencia.dsMotivoOcorrencia = this.dsMotivoOcorrencia;
            return ocorrencia;
        }

        /**
         * Setters store the value without checks and return this for chaining.
         */
        public PessoaOcorrenciaBuilder setCdPai(int cdPai) {
            this.cdPai = cdPai;
            return this;
        }

        public PessoaOcorrenciaBuilder setCdPessoa(int cdPessoa) {
            this.cdPessoa = cdPessoa;
            return this;
        }

        public PessoaOcorrenciaBuilder setCdPessoaOcorrencia(int cdPessoaOcorrencia) {
            this.cdPessoaOcorrencia = cdPessoaOcorrencia;
            return this;
        }

        public PessoaOcorrenciaBuilder setCdTipoOcorrencia(int cdTipoOcorrencia) {
            this.cdTipoOcorrencia = cdTipoOcorrencia;
            return this;
        }

        public PessoaOcorrenciaBuilder setDsMotivoOcorrencia(String dsMotivoOcorrencia) {
            this.dsMotivoOcorrencia = dsMotivoOcorrencia;
            return this;
        }
    }

}
