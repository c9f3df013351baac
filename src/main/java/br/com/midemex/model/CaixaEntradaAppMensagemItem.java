/*
 * Represents one inbox message entry for an app: codes for the message and the branch, a
 * destination, a title, a summary, a body, an operation date kept as text, and a read flag. Code
 * outside the class can only read it; values go into the nested builder through chained setters,
 * and build() transfers all eight of them to a new instance. The builder keeps its state after
 * build(), so it can be reused to make variants, for example by calling setStLido(true) and then
 * build() a second time to get a copy marked as read.
 */
package br.com.midemex.model;

public class CaixaEntradaAppMensagemItem {

    private int cdAppMensagem, cdFilial;
    /**
     * dtOperacao is kept as a plain String; nothing here parses or checks its format, so the
     * getter returns whatever text the caller passed in.
     */
    private String dsAppDestino, dsMensagem, dsResumo, dsTitulo, dtOperacao;
    private boolean stLido;

    public int getCdAppMensagem() {
        return cdAppMensagem;
    }

    public int getCdFilial() {
        return cdFilial;
    }

    public String getDsAppDestino() {
        return dsAppDestino;
    }

    public String getDsMensagem() {
        return dsMensagem;
    }

    public String getDsResumo() {
        return dsResumo;
    }

    public String getDsTitulo() {
        return dsTitulo;
    }

    public String getDtOperacao() {
        return dtOperacao;
    }

    /**
     * Uses the is- prefix for the boolean, so under JavaBeans naming the property is stLido.
     */
    public boolean isStLido() {
        return stLido;
    }

    public static class CaixaEntradaAppMensagemItemBuilder{

        private int cdAppMensagem, cdFilial;
        private String dsAppDestino, dsMensagem, dsResumo, dsTitulo, dtOperacao;
        private boolean stLido;

        public static CaixaEntradaAppMensagemItemBuilder builder(){return new CaixaEntradaAppMensagemItemBuilder();}

        /**
         * Fields are assigned in an order unrelated to their declaration, which has no effect
         * because each step is a plain copy; an unset cdAppMensagem or cdFilial comes out as 0.
         */
        public CaixaEntradaAppMensagemItem build(){
            CaixaEntradaAppMensagemItem caixaEntradaAppMensagemItem = new CaixaEntradaAppMensagemItem();
            caixaEntradaAppMensagemItem.cdAppMensagem = this.cdAppMensagem;
            caixaEntradaAppMensagemItem.dsAppDestino = this.dsAppDestino;
            caixaEntradaAppMensagemItem.stLido = this.stLido;
            caixaEntradaAppMensagemItem.dtOperacao = this.dtOperacao;
            caixaEntradaAppMensagemItem.dsTitulo = this.dsTitulo;
            caixaEntradaAppMensagemItem.dsMensagem = this.dsMensagem;
            caixaEntradaAppMensagemItem.cdFilial = this.cdFilial;
            caixaEntradaAppMensagemItem.dsResumo = this.dsResumo;
            return caixaEntradaAppMensagemItem;
        }

        public CaixaEntradaAppMensagemItemBuilder setCdAppMensagem(int cdAppMensagem) {
            this.cdAppMensagem = cdAppMensagem;
            return this;
        }

        public CaixaEntradaAppMensagemItemBuilder setCdFilial(int cdFilial) {
            this.cdFilial = cdFilial;
            return this;
        }

        public CaixaEntradaAppMensagemItemBuilder setDsAppDestino(String dsAppDestino) {
            this.dsAppDestino = dsAppDestino;
            return this;
        }

        public CaixaEntradaAppMensagemItemBuilder setDsMensagem(String dsMensagem) {
            this.dsMensagem = dsMensagem;
            return this;
        }

        public CaixaEntradaAppMensagemItemBuilder setDsResumo(String dsResumo) {
            this.dsResumo = dsResumo;
            return this;
        }

        public CaixaEntradaAppMensagemItemBuilder setDsTitulo(String dsTitulo) {
            this.dsTitulo = dsTitulo;
            return this;
        }

        public CaixaEntradaAppMensagemItemBuilder setDtOperacao(String dtOperacao) {
            this.dtOperacao = dtOperacao;
            return this;
        }

        public CaixaEntradaAppMensagemItemBuilder setStLido(boolean stLido) {
            this.stLido = stLido;
            return this;
        }
    }

}
