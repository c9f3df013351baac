/*
 * Holds an Estado record (cdEstado, dsUF, dsEstado) that has getters only and is created through
 * EstadoBuilder, whose chained setters collect values that build copies into a new instance.
 */
package br.com.midemex.model;

public class Estado {

    private int cdEstado;
    private String dsUF;
    private String dsEstado;

    public int getCdEstado() {
        return cdEstado;
    }

    public String getDsEstado() {
        return dsEstado;
    }

    public String getDsUF() {
        return dsUF;
    }

    public static class EstadoBuilder {
        private int cdEstado;
        private String dsUF;
        private String dsEstado;

        public static EstadoBuilder builder() {
            return new EstadoBuilder();
        }

        /**
         * Each call returns a fresh Estado; cdEstado is 0 and the strings are null for any setter
         * not called first.
         */
        public Estado build() {
            Estado estado = new Estado();
            estado.cdEstado = this.cdEstado;
            estado.dsUF = this.dsUF;
            estado.dsEstado = this.dsEstado;
            return estado;
        }

        public EstadoBuilder setCdEstado(int cdEstado) {
            this.cdEstado = cdEstado;
            return this;
        }

        public EstadoBuilder setDsEstado(String dsEstado) {
            this.dsEstado = dsEstado;
            return this;
        }

        public EstadoBuilder setDsUF(String dsUF) {
            this.dsUF = dsUF;
            return this;
        }
    }

}
