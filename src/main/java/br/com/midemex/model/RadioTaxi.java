package br.com.midemex.model;

/**
 * Holds a RadioTaxi record that, unlike the other builder-made records here, also has public
 * setters, so an instance can still change after build. Values enter either through
 * RadioTaxiBuilder, whose chained setters collect them and whose build copies them into a new
 * object, or directly through the instance setters on an existing object.
 */
public class RadioTaxi {

    private int cdPessoaEstabelecimento;
    private String dsCodiNome;
    private String dsNomeFantasia;
    private int cdFilial;
    private String dsCidade;

    public int getCdFilial() {
        return cdFilial;
    }

    public int getCdPessoaEstabelecimento() {
        return cdPessoaEstabelecimento;
    }

    public String getDsCidade() {
        return dsCidade;
    }

    public String getDsCodiNome() {
        return dsCodiNome;
    }

    public String getDsNomeFantasia() {
        return dsNomeFantasia;
    }

    /**
     * Instance setters replace one field in place and return nothing, so they cannot be chained
     * the way the builder's setters are.
     */
    public void setCdFilial(int cdFilial) {
        this.cdFilial = cdFilial;
    }

    public void setCdPessoaEstabelecimento(int cdPessoaEstabelecimento) {
        this.cdPessoaEstabelecimento = cdPessoaEstabelecimento;
    }

    public void setDsCidade(String dsCidade) {
        this.dsCidade = dsCidade;
    }

    public void setDsCodiNome(String dsCodiNome) {
        this.dsCodiNome = dsCodiNome;
    }

    public void setDsNomeFantasia(String dsNomeFantasia) {
        this.dsNomeFantasia = dsNomeFantasia;
    }

    public static class RadioTaxiBuilder {
        private int cdPessoaEstabelecimento;
        private String dsCodiNome;
        private String dsNomeFantasia;
        private int cdFilial;
        private String dsCidade;

        public static RadioTaxiBuilder builder() {
            return new RadioTaxiBuilder();
        }

        /**
         * Each call returns a new RadioTaxi; int codes not set stay 0 and unset strings stay null.
         */
        public RadioTaxi build() {
            RadioTaxi taxi = new RadioTaxi();
            taxi.cdPessoaEstabelecimento = this.cdPessoaEstabelecimento;
            taxi.dsCodiNome = this.dsCodiNome;
            taxi.dsNomeFantasia = this.dsNomeFantasia;
            taxi.cdFilial = this.cdFilial;
            taxi.dsCidade = this.dsCidade;
            return taxi;
        }

        /**
         * Builder setters store the value unchanged and return this for chaining.
         */
        public RadioTaxiBuilder setCdFilial(int cdFilial) {
            this.cdFilial = cdFilial;
            return this;
        }

        public RadioTaxiBuilder setCdPessoaEstabelecimento(int cdPessoaEstabelecimento) {
            this.cdPessoaEstabelecimento = cdPessoaEstabelecimento;
            return this;
        }

        public RadioTaxiBuilder setDsCidade(String dsCidade) {
            this.dsCidade = dsCidade;
            return this;
        }

        public RadioTaxiBuilder setDsCodiNome(String dsCodiNome) {
            this.dsCodiNome = dsCodiNome;
            return this;
        }

        public RadioTaxiBuilder setDsNomeFantasia(String dsNomeFantasia) {
            this.dsNomeFantasia = dsNomeFantasia;
            return this;
        }
    }


}
