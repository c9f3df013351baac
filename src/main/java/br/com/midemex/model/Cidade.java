/*
 * Holds two ints and a String that are readable through getters and filled only via the nested
 * CidadeBuilder. Its chained setters gather values, and build copies them into a new Cidade.
 */
package br.com.midemex.model;

@SuppressWarnings("unused")
public class Cidade {

    private int cdCidade;
    private int cdEstado;
    private String dsCidade;

    public int getCdCidade() {
        return cdCidade;
    }

    public int getCdEstado() {
        return cdEstado;
    }

    public String getDsCidade() {
        return dsCidade;
    }

    public static class CidadeBuilder {
        private int cdCidade;
        private int cdEstado;
        private String dsCidade;

        public CidadeBuilder() {
        }

        public static CidadeBuilder builder() {
            return new CidadeBuilder();
        }

        /**
         * Each call creates a distinct Cidade; a builder with nothing set yields 0, 0 and null.
         */
        public Cidade build() {

            Cidade cidade = new Cidade();
            cidade.cdCidade = this.cdCidade;
            cidade.cdEstado = this.cdEstado;
            cidade.dsCidade = this.dsCidade;

            return cidade;

        }

        /**
         * Setters accept any value, including negatives and null, and return this so they can be
         * chained.
         */
        public CidadeBuilder setCdCidade(int cdCidade) {
            this.cdCidade = cdCidade;
            return this;
        }

        public CidadeBuilder setCdEstado(int cdEstado) {
            this.cdEstado = cdEstado;
            return this;
        }

        public CidadeBuilder setDsCidade(String dsCidade) {
            this.dsCidade = dsCidade;
            return this;
        }
    }
}
