/*
 * Holds a device-adjustment entry of three text fields and one boolean flag. It is filled only
 * through the nested builder, which copies its own values into a fresh instance on build(); the
 * outer class offers getters alone.
 */
package br.com.midemex.model;

public class AjusteDispositivoModel {

    /**
     * These fields are package-private rather than private, so other classes in this package can
     * read and write them directly without going through the builder.
     */
    String titulo, tipo, descricao;
    boolean stOk;

    public String getDescricao() {
        return descricao;
    }

    public boolean getStOk() {
        return stOk;
    }

    public String getTipo() {
        return tipo;
    }

    public String getTitulo() {
        return titulo;
    }

    public static class AjusteDispositivoModelBuilder{

        String titulo, tipo, descricao;
        boolean stOk;

        public static AjusteDispositivoModelBuilder builder(){return new AjusteDispositivoModelBuilder();}

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several objects; anything never set stays null or false.
         */
        public AjusteDispositivoModel build(){
            AjusteDispositivoModel ajusteDispositivoModel = new AjusteDispositivoModel();
            ajusteDispositivoModel.stOk = this.stOk;
            ajusteDispositivoModel.descricao = this.descricao;
            ajusteDispositivoModel.titulo = this.titulo;
            ajusteDispositivoModel.tipo = this.tipo;
            return ajusteDispositivoModel;
        }

        public AjusteDispositivoModelBuilder setDescricao(String descricao) {
            this.descricao = descricao;
            return this;
        }

        public AjusteDispositivoModelBuilder setStOk(boolean stOk) {
            this.stOk = stOk;
            return this;
        }

        public AjusteDispositivoModelBuilder setTipo(String tipo) {
            this.tipo = tipo;
            return this;
        }

        public AjusteDispositivoModelBuilder setTitulo(String titulo) {
            this.titulo = titulo;
            return this;
        }
    }

}
