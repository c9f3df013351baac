/*
 * Holds one Endereco record whose fields have no public setters, so values enter only through the
 * nested EnderecoBuilder. A caller chains the builder's setters and calls build, which copies
 * every builder field into a new Endereco; after that the getters are the only access. The Cidade,
 * Estado and Documento fields are object references, so build shares those same instances with the
 * builder and with any other Endereco built from it.
 */
package br.com.midemex.model;

public class Endereco {

    private String nrCep;
    private String dsLogradouro;
    private String nrResidencia;
    private String dsComplemento;
    private String dsBairro;
    private Cidade cidade;
    private Estado estado;
    private String action;
    /**
     * Stays 0 when setCdEndereco is never called, since an int field defaults to zero rather than
     * null.
     */
    private int cdEndereco;
    private Documento documento;

    public String getAction() {
        return action;
    }

    public int getCdEndereco() {
        return cdEndereco;
    }

    public Cidade getCidade() {
        return cidade;
    }

    public Documento getDocumento() {
        return documento;
    }

    public String getDsBairro() {
        return dsBairro;
    }

    public String getDsComplemento() {
        return dsComplemento;
    }

    public String getDsLogradouro() {
        return dsLogradouro;
    }

    public Estado getEstado() {
        return estado;
    }

    public String getNrCep() {
        return nrCep;
    }

    public String getNrResidencia() {
        return nrResidencia;
    }

    /**
     * Mirrors every field of Endereco one to one; any String or object field left unset reaches
     * the built instance as null.
     */
    public static class EnderecoBuilder {
        private String nrCep;
        private String dsLogradouro;
        private String nrResidencia;
        private String dsComplemento;
        private String dsBairro;
        private Cidade cidade;
        private Estado estado;
        private String action;
        private int cdEndereco;
        private Documento documento;

        /**
         * Static factory equal to new EnderecoBuilder(); each call returns an independent, empty
         * builder.
         */
        public static EnderecoBuilder builder() {
            return new EnderecoBuilder();
        }

        /**
         * Can be called more than once: each call creates a new Endereco from the builder's
         * current values, so setter calls made afterwards do not alter instances already built.
         */
        public Endereco build() {
            Endereco endereco = new Endereco();
            endereco.nrCep = this.nrCep;
            endereco.dsLogradouro = this.dsLogradouro;
            endereco.nrResidencia = this.nrResidencia;
            endereco.dsComplemento = this.dsComplemento;
            endereco.dsBairro = this.dsBairro;
            endereco.cidade = this.cidade;
            endereco.estado = this.estado;
            endereco.action = this.action;
            endereco.cdEndereco = this.cdEndereco;
            endereco.documento = this.documento;
            return endereco;
        }

        /**
         * Every setter here stores its argument unchanged, with no validation or null check, and
         * returns this so calls chain, e.g. builder().setNrCep(cep).setDsBairro(bairro).build().
         */
        public EnderecoBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public EnderecoBuilder setCdEndereco(int cdEndereco) {
            this.cdEndereco = cdEndereco;
            return this;
        }

        public EnderecoBuilder setCidade(Cidade cidade) {
            this.cidade = cidade;
            return this;
        }

        public EnderecoBuilder setDocumento(Documento documento) {
            this.documento = documento;
            return this;
        }

        public EnderecoBuilder setDsBairro(String dsBairro) {
            this.dsBairro = dsBairro;
            return this;
        }

        public EnderecoBuilder setDsComplemento(String dsComplemento) {
            this.dsComplemento = dsComplemento;
            return this;
        }

        public EnderecoBuilder setDsLogradouro(String dsLogradouro) {
            this.dsLogradouro = dsLogradouro;
            return this;
        }

        public EnderecoBuilder setEstado(Estado estado) {
            this.estado = estado;
            return this;
        }

        public EnderecoBuilder setNrCep(String nrCep) {
            this.nrCep = nrCep;
            return this;
        }

        public EnderecoBuilder setNrResidencia(String nrResidencia) {
            this.nrResidencia = nrResidencia;
            return this;
        }
    }
}
