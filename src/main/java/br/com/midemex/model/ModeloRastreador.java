/*
 * Holds a ModeloRastreador record with a numeric code and a description, readable only through
 * getters. ModeloRastreadorBuilder collects the two values through chained setters, and build
 * copies them into a new instance.
 */
package br.com.midemex.model;

public class ModeloRastreador {

    private int cdModeloRastreador;
    private String dsModeloRastreador;

    public int getCdModeloRastreador() {
        return cdModeloRastreador;
    }

    public String getDsModeloRastreador() {
        return dsModeloRastreador;
    }

    public static class ModeloRastreadorBuilder {
        private int cdModeloRastreador;
        private String dsModeloRastreador;

        public static ModeloRastreadorBuilder builder() {
            return new ModeloRastreadorBuilder();
        }

        /**
         * Each call returns a new object; an unset code comes through as 0 and an unset
         * description as null.
         */
        public ModeloRastreador build() {
            ModeloRastreador rastreador = new ModeloRastreador();
            rastreador.cdModeloRastreador = this.cdModeloRastreador;
            rastreador.dsModeloRastreador = this.dsModeloRastreador;
            return rastreador;
        }

        public ModeloRastreadorBuilder setCdModeloRastreador(int cdModeloRastreador) {
            this.cdModeloRastreador = cdModeloRastreador;
            return this;
        }

        public ModeloRastreadorBuilder setDsModeloRastreador(String dsModeloRastreador) {
            this.dsModeloRastreador = dsModeloRastreador;
            return this;
        }
    }
}
