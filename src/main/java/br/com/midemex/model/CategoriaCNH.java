/*
 * Pairs a CNH category code with its text description, built through the nested builder whose
 * build() copies both values into a new instance that outside code can only read.
 */
package br.com.midemex.model;

public class CategoriaCNH {

    private int cdCategoria;
    private String dsCategoria;

    public int getCdCategoria() {
        return cdCategoria;
    }

    public String getDsCategoria() {
        return dsCategoria;
    }

    public static class CategoriaCNHBuilder{

        private int cdCategoria;
        private String dsCategoria;

        public static CategoriaCNHBuilder builder(){return new CategoriaCNHBuilder();}

        /**
         * If no setter is called, the result has cdCategoria 0 and dsCategoria null; nothing
         * requires either value to be set.
         */
        public CategoriaCNH build(){
            CategoriaCNH categoriaCNH = new CategoriaCNH();
            categoriaCNH.cdCategoria = this.cdCategoria;
            categoriaCNH.dsCategoria = this.dsCategoria;
            return categoriaCNH;
        }

        public CategoriaCNHBuilder setCdCategoria(int cdCategoria) {
            this.cdCategoria = cdCategoria;
            return this;
        }

        public CategoriaCNHBuilder setDsCategoria(String dsCategoria) {
            this.dsCategoria = dsCategoria;
            return this;
        }
    }

}
