package br.com.midemex.model;

/**
 * Holds a PessoaMotoristaCandidaturaCampo record: two int codes and a dsCampo string, readable
 * only through getters. Instances come from the nested builder, whose setters each store one value
 * and return the builder, and whose build copies all three fields into a new object.
 */
public class PessoaMotoristaCandidaturaCampo {

    private int cdTipoCampoCandidatura;
    private int cdPessoaEstabelecimento;
    private String dsCampo;

    public int getCdPessoaEstabelecimento() {
        return cdPessoaEstabelecimento;
    }

    public int getCdTipoCampoCandidatura() {
        return cdTipoCampoCandidatura;
    }

    public String getDsCampo() {
        return dsCampo;
    }

    /**
     * Any int not set stays 0 and dsCampo stays null, with no check that the codes were supplied.
     */
    public static class PessoaMotoristaCandidaturaCampoBuilder {
        private int cdTipoCampoCandidatura;
        private int cdPessoaEstabelecimento;
        private String dsCampo;

        public static PessoaMotoristaCandidaturaCampoBuilder builder() {
            return new PessoaMotoristaCandidaturaCampoBuilder();
        }

        /**
         * Every call creates a separate instance from the builder's current values, so one builder
         * can produce several objects.
         */
        public PessoaMotoristaCandidaturaCampo build() {
            PessoaMotoristaCandidaturaCampo campo = new PessoaMotoristaCandidaturaCampo();
            campo.cdTipoCampoCandidatura = this.cdTipoCampoCandidatura;
            campo.cdPessoaEstabelecimento = this.cdPessoaEstabelecimento;
            campo.dsCampo = this.dsCampo;
            return campo;
        }

        public PessoaMotoristaCandidaturaCampoBuilder setCdPessoaEstabelecimento(int cdPessoaEstabelecimento) {
            this.cdPessoaEstabelecimento = cdPessoaEstabelecimento;
            return this;
        }

        public PessoaMotoristaCandidaturaCampoBuilder setCdTipoCampoCandidatura(int cdTipoCampoCandidatura) {
            this.cdTipoCampoCandidatura = cdTipoCampoCandidatura;
            return this;
        }

        public PessoaMotoristaCandidaturaCampoBuilder setDsCampo(String dsCampo) {
            this.dsCampo = dsCampo;
            return this;
        }
    }


}
