/*
 * Holds an int and two Strings that are readable through getters and set only via the nested
 * ChamadoAutorizacaoBuilder. The builder gathers values through chained setters and copies them
 * into a new instance on build.
 */
package br.com.midemex.model;

@SuppressWarnings("unused")
public class ChamadoAutorizacao {
    private int cdChamadoAutorizacao;
    private String dsAutorizacao;
    private String dsSenha;

    public int getCdChamadoAutorizacao() {
        return cdChamadoAutorizacao;
    }

    public String getDsAutorizacao() {
        return dsAutorizacao;
    }

    /**
     * Returns the stored text unchanged; nothing in this class masks or transforms it.
     */
    public String getDsSenha() {
        return dsSenha;
    }

    public static class ChamadoAutorizacaoBuilder {
        private int cdChamadoAutorizacao;
        private String dsAutorizacao;
        private String dsSenha;

        public ChamadoAutorizacaoBuilder() {
        }

        public static ChamadoAutorizacaoBuilder builder() {
            return new ChamadoAutorizacaoBuilder();
        }

        /**
         * Builders are reusable because their values persist after build. Two calls with no
         * setters in between produce two distinct objects with equal contents.
         */
        public ChamadoAutorizacao build() {
            ChamadoAutorizacao autorizacao = new ChamadoAutorizacao();
            autorizacao.cdChamadoAutorizacao = this.cdChamadoAutorizacao;
            autorizacao.dsSenha = this.dsSenha;
            autorizacao.dsAutorizacao = this.dsAutorizacao;
            return autorizacao;
        }

        public ChamadoAutorizacaoBuilder setCdChamadoAutorizacao(int cdChamadoAutorizacao) {
            this.cdChamadoAutorizacao = cdChamadoAutorizacao;
            return this;
        }

        public ChamadoAutorizacaoBuilder setDsAutorizacao(String dsAutorizacao) {
            this.dsAutorizacao = dsAutorizacao;
            return this;
        }

        public ChamadoAutorizacaoBuilder setDsSenha(String dsSenha) {
            this.dsSenha = dsSenha;
            return this;
        }
    }
}
