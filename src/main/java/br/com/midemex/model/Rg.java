package br.com.midemex.model;

/**
 * Holds an Rg record linking a Cidade, an Estado, an orgaoEmissor string and a Documento, readable
 * only through getters. RgBuilder gathers these through chained setters, and build assigns the
 * same object references to a new Rg, so the linked objects are shared with the builder.
 */
public class Rg {

    private Cidade cidadeEmissora;
    private Estado estadoEmissor;
    private String orgaoEmissor;
    private Documento documento;

    public Cidade getCidadeEmissora() {
        return cidadeEmissora;
    }

    public Documento getDocumento() {
        return documento;
    }

    public Estado getEstadoEmissor() {
        return estadoEmissor;
    }

    public String getOrgaoEmissor() {
        return orgaoEmissor;
    }

    public static class RgBuilder {

        private Cidade cidadeEmissora;
        private Estado estadoEmissor;
        private String orgaoEmissor;
        private Documento documento;

        public static RgBuilder builder() {
            return new RgBuilder();
        }

        /**
         * Fields not set reach the new Rg as null; nothing checks that any of the four is present.
         */
        public Rg build() {
            Rg rg = new Rg();
            rg.cidadeEmissora = this.cidadeEmissora;
            rg.estadoEmissor = this.estadoEmissor;
            rg.orgaoEmissor = this.orgaoEmissor;
            rg.documento = this.documento;
            return rg;
        }

        public RgBuilder setCidadeEmissora(Cidade cidadeEmissora) {
            this.cidadeEmissora = cidadeEmissora;
            return this;
        }

        public RgBuilder setDocumento(Documento documento) {
            this.documento = documento;
            return this;
        }

        public RgBuilder setEstadoEmissor(Estado estadoEmissor) {
            this.estadoEmissor = estadoEmissor;
            return this;
        }

        public RgBuilder setOrgaoEmissor(String orgaoEmissor) {
            this.orgaoEmissor = orgaoEmissor;
            return this;
        }
    }


}
