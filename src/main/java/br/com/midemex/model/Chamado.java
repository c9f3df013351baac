/*
 * Holds one set of values in private fields that are read through getters and filled only by the
 * nested ChamadoBuilder. A caller gets a builder and chains setters, each of which stores one
 * value and returns the same builder. It then calls build, which creates a new Chamado and copies
 * into it each of the forty-five fields Chamado declares. The class has no setters, so nothing
 * outside the builder can reassign its int and String fields once built. The two lists and the
 * FormaPagamento are handed over by reference, so they stay shared with whoever supplied them.
 */
package br.com.midemex.model;

import java.util.List;

@SuppressWarnings("unused")
public class Chamado {

    /**
     * Every field is private and has no setter. Only ChamadoBuilder.build writes them, which works
     * because Java lets a nested class reach its outer class's private members.
     */
    private int cdChamado;

    private int cdFilial;

    private int cdStatus;

    private int cdTipoCalculoDistanciaPrecoFechado;

    /**
     * Unlike the other cd fields, which are ints defaulting to 0, cdTipoChamado is a String and
     * defaults to null.
     */
    private String cdTipoChamado;

    private int cdTipoCorridaRateioModo;

    private int cdTipoNavegacaoAuto;

    private int cdTipoOperadoraCreditoPDAValidacao;

    /**
     * Holds whatever list reference the builder was given. It is null when setClassificadores was
     * never called, and otherwise shares its contents with the caller's list.
     */
    private List<Classificador> classificadores;

    private String dsBoleto;

    private String dsCategoria;

    private String dsCliente;

    private String dsInfoMoto;

    private String dsLoginTerminal;

    private String dsLogradouroDestino;

    private String dsLogradouroOrigem;

    private String dsNomePassageiro;

    private String dsObs;

    private String dsPreferencia;

    private String dsReferenciaOrigem;

    private String dsSenhaTerminal;

    private String dsSimboloMonetario;

    private String dsStatus;

    private String dsTipoChamado;

    private String dsTipoChamadoOrigem;

    /**
     * dtChamado is kept as text and is never parsed or format-checked here, so its layout is
     * whatever the producer supplied.
     */
    private String dtChamado;

    private FormaPagamento formaPagamento;

    /**
     * nrChamado is a String while cdChamado is an int; they are separate fields and nothing here
     * keeps them consistent.
     */
    private String nrChamado;

    private String nrDespachoPrioridade;

    private String nrEletronico;

    /**
     * nrKM, vlChamado and both nrLatLng fields are Strings too. Any arithmetic on them needs
     * parsing by the caller, and an empty or malformed value passes through unchanged.
     */
    private String nrKM;

    private String nrLatLngDestino;

    private String nrLatLngOrigem;

    private String nrTelefone1;

    private String nrTelefone2;

    /**
     * Seven of the st fields are ints that default to 0 when the matching setter is skipped;
     * stSituacao is a String that defaults to null.
     */
    private int stBoletoImagem;

    private int stGravaValida;

    private int stRecusarCorrida;

    private String stSituacao;

    private int stTerminalDesembarqueSenha;

    private int stTerminalEmbarqueSenha;

    private int stTerminalKMObrigatorio;

    private int stTerminalReFinalizacao;

    private List<TipoPdaFinal> tiposPdaFinal;

    private String vlChamado;

    /**
     * Each getter returns its field as stored, with no defaulting or copying, so callers must be
     * ready for null from any object-typed getter.
     */
    public int getCdChamado() {
        return cdChamado;
    }

    public int getCdFilial() {
        return cdFilial;
    }

    public int getCdStatus() {
        return cdStatus;
    }

    public int getCdTipoCalculoDistanciaPrecoFechado() {
        return cdTipoCalculoDistanciaPrecoFechado;
    }

    public String getCdTipoChamado() {
        return cdTipoChamado;
    }

    public int getCdTipoCorridaRateioModo() {
        return cdTipoCorridaRateioModo;
    }

    public int getCdTipoNavegacaoAuto() {
        return cdTipoNavegacaoAuto;
    }

    public int getCdTipoOperadoraCreditoPDAValidacao() {
        return cdTipoOperadoraCreditoPDAValidacao;
    }

    /**
     * Returns the live list, so adding to or removing from it changes this Chamado and also the
     * list originally passed to the builder.
     */
    public List<Classificador> getClassificadores() {
        return classificadores;
    }

    public String getDsBoleto() {
        return dsBoleto;
    }

    public String getDsCategoria() {
        return dsCategoria;
    }

    public String getDsCliente() {
        return dsCliente;
    }

    public String getDsInfoMoto() {
        return dsInfoMoto;
    }

    public String getDsLoginTerminal() {
        return dsLoginTerminal;
    }

    public String getDsLogradouroDestino() {
        return dsLogradouroDestino;
    }

    public String getDsLogradouroOrigem() {
        return dsLogradouroOrigem;
    }

    public String getDsNomePassageiro() {
        return dsNomePassageiro;
    }

    public String getDsObs() {
        return dsObs;
    }

    public String getDsPreferencia() {
        return dsPreferencia;
    }

    public String getDsReferenciaOrigem() {
        return dsReferenciaOrigem;
    }

    public String getDsSenhaTerminal() {
        return dsSenhaTerminal;
    }

    public String getDsSimboloMonetario() {
        return dsSimboloMonetario;
    }

    public String getDsStatus() {
        return dsStatus;
    }

    public String getDsTipoChamado() {
        return dsTipoChamado;
    }

    public String getDsTipoChamadoOrigem() {
        return dsTipoChamadoOrigem;
    }

    public String getDtChamado() {
        return dtChamado;
    }

    /**
     * As with the lists, build passes the FormaPagamento object along rather than cloning it.
     */
    public FormaPagamento getFormaPagamento() {
        return formaPagamento;
    }

    public String getNrChamado() {
        return nrChamado;
    }

    public String getNrDespachoPrioridade() {
        return nrDespachoPrioridade;
    }

    public String getNrEletronico() {
        return nrEletronico;
    }

    public String getNrKM() {
        return nrKM;
    }

    public String getNrLatLngDestino() {
        return nrLatLngDestino;
    }

    public String getNrLatLngOrigem() {
        return nrLatLngOrigem;
    }

    public String getNrTelefone1() {
        return nrTelefone1;
    }

    public String getNrTelefone2() {
        return nrTelefone2;
    }

    public int getStBoletoImagem() {
        return stBoletoImagem;
    }

    public int getStGravaValida() {
        return stGravaValida;
    }

    public int getStRecusarCorrida() {
        return stRecusarCorrida;
    }

    public String getStSituacao() {
        return stSituacao;
    }

    public int getStTerminalDesembarqueSenha() {
        return stTerminalDesembarqueSenha;
    }

    public int getStTerminalEmbarqueSenha() {
        return stTerminalEmbarqueSenha;
    }

    public int getStTerminalKMObrigatorio() {
        return stTerminalKMObrigatorio;
    }

    public int getStTerminalReFinalizacao() {
        return stTerminalReFinalizacao;
    }

    /**
     * Returns the live list just as getClassificadores does; it is null when setTiposPdaFinal was
     * not called.
     */
    public List<TipoPdaFinal> getTiposPdaFinal() {
        return tiposPdaFinal;
    }

    public String getVlChamado() {
        return vlChamado;
    }

    /**
     * Mutable accumulator for Chamado values whose fields start at Java defaults. Each setter
     * overwrites one field and returns this, so calls chain in any order and can repeat, with the
     * last value winning. For example, setCdStatus(2).setCdStatus(5).build() yields getCdStatus()
     * == 5.
     */
    public static class ChamadoBuilder {
        private int cdChamado;
        private int cdFilial;
        private int cdStatus;
        private int cdTipoCalculoDistanciaPrecoFechado;
        private String cdTipoChamado;
        private int cdTipoCorridaRateioModo;
        private int cdTipoNavegacaoAuto;
        private int cdTipoOperadoraCreditoPDAValidacao;
        private ChamadoAutorizacao chamadoAutorizacao;
        private List<Classificador> classificadores;
        private String dsBoleto;
        private String dsCategoria;
        private String dsCliente;
        private String dsInfoMoto;
        private String dsLoginTerminal;
        private String dsLogradouroDestino;
        private String dsLogradouroOrigem;
        private String dsNomePassageiro;
        private String dsObs;
        private String dsPreferencia;
        private String dsReferenciaOrigem;
        private String dsSenhaTerminal;
        private String dsSimboloMonetario;
        private String dsStatus;
        private String dsTipoChamado;
        private String dsTipoChamadoOrigem;
        private String dtChamado;
        private FormaPagamento formaPagamento;
        private String nrChamado;
        private String nrDespachoPrioridade;
        private String nrEletronico;
        private String nrKM;
        private String nrLatLngDestino;
        private String nrLatLngOrigem;
        private String nrTelefone1;
        private String nrTelefone2;
        private int stBoletoImagem;
        private int stGravaValida;
        private int stRecusarCorrida;
        private String stSituacao;
        private int stTerminalDesembarqueSenha;
        private int stTerminalEmbarqueSenha;
        private int stTerminalKMObrigatorio;
        private int stTerminalReFinalizacao;
        private List<TipoPdaFinal> tiposPdaFinal;
        private String vlChamado;

        /**
         * Public, so new ChamadoBuilder() and ChamadoBuilder.builder() give equivalent empty
         * builders.
         */
        public ChamadoBuilder() {
        }

        /**
         * Keeps the reference rather than a copy, and build later places that same list into the
         * Chamado.
         */
        public ChamadoBuilder setTiposPdaFinal(List<TipoPdaFinal> tiposPdaFinal) {
            this.tiposPdaFinal = tiposPdaFinal;
            return this;
        }

        /**
         * Static factory that returns a new builder on each call, so builders obtained this way
         * never share state.
         */
        public static ChamadoBuilder builder() {
            return new ChamadoBuilder();
        }

        /**
         * Can be called more than once, and each call allocates a separate Chamado from the
         * builder's current values. Changing an int or String between calls affects only later
         * results. A list or FormaPagamento left unchanged between calls becomes the same object
         * in every result.
         */
        public Chamado build() {

            // Fields are written directly rather than through setters, which only works because
            // this code sits inside Chamado. Order has no effect, since each line writes a
            // different field.
            Chamado chamado = new Chamado();
            chamado.nrDespachoPrioridade = this.nrDespachoPrioridade;
            chamado.cdChamado = this.cdChamado;
            chamado.cdFilial = this.cdFilial;
            chamado.cdStatus = this.cdStatus;
            chamado.nrChamado = this.nrChamado;
            chamado.dsLogradouroOrigem = this.dsLogradouroOrigem;
            chamado.dsLogradouroDestino = this.dsLogradouroDestino;
            chamado.dsReferenciaOrigem = this.dsReferenciaOrigem;
            chamado.dsPreferencia = this.dsPreferencia;
            chamado.nrTelefone1 = this.nrTelefone1;
            chamado.nrTelefone2 = this.nrTelefone2;
            chamado.stRecusarCorrida = this.stRecusarCorrida;
            chamado.cdTipoCalculoDistanciaPrecoFechado = this.cdTipoCalculoDistanciaPrecoFechado;
            chamado.cdTipoCorridaRateioModo = this.cdTipoCorridaRateioModo;
            chamado.dsSimboloMonetario = this.dsSimboloMonetario;
            chamado.stTerminalReFinalizacao = this.stTerminalReFinalizacao;
            chamado.stTerminalDesembarqueSenha = this.stTerminalDesembarqueSenha;
            chamado.nrKM = this.nrKM;
            chamado.dsBoleto = this.dsBoleto;
            chamado.stTerminalEmbarqueSenha = this.stTerminalEmbarqueSenha;
            chamado.cdTipoOperadoraCreditoPDAValidacao = this.cdTipoOperadoraCreditoPDAValidacao;
            chamado.stTerminalKMObrigatorio = this.stTerminalKMObrigatorio;
            chamado.dsLoginTerminal = this.dsLoginTerminal;
            chamado.dsSenhaTerminal = this.dsSenhaTerminal;
            chamado.vlChamado = this.vlChamado;
            chamado.stGravaValida = this.stGravaValida;
            chamado.nrLatLngOrigem = this.nrLatLngOrigem;
            chamado.nrLatLngDestino = this.nrLatLngDestino;
            chamado.cdTipoNavegacaoAuto = this.cdTipoNavegacaoAuto;
            chamado.cdTipoChamado = this.cdTipoChamado;
            chamado.dsObs = this.dsObs;
            chamado.dtChamado = this.dtChamado;
            chamado.dsCategoria = this.dsCategoria;
            // Reference assignment with no defensive copy, so later changes to the caller's list
            // show through getClassificadores.
            chamado.classificadores = this.classificadores;
            chamado.tiposPdaFinal = this.tiposPdaFinal;
            chamado.dsStatus = this.dsStatus;
            chamado.dsNomePassageiro = this.dsNomePassageiro;
            chamado.nrEletronico = this.nrEletronico;
            chamado.stSituacao = this.stSituacao;
            chamado.formaPagamento = this.formaPagamento;
            chamado.dsCliente = this.dsCliente;
            chamado.dsTipoChamado = this.dsTipoChamado;
            chamado.dsTipoChamadoOrigem = this.dsTipoChamadoOrigem;
            chamado.dsInfoMoto = this.dsInfoMoto;
            chamado.stBoletoImagem = this.stBoletoImagem;
            // The builder keeps its values after returning, so it can serve as a template for
            // further Chamado objects.
            return chamado;
        }

        /**
         * Every setter below stores its argument without validation, accepting negatives, empty
         * strings and null alike, and returns this for chaining.
         */
        public ChamadoBuilder setCdChamado(int cdChamado) {
            this.cdChamado = cdChamado;
            return this;
        }

        public ChamadoBuilder setCdFilial(int cdFilial) {
            this.cdFilial = cdFilial;
            return this;
        }

        public ChamadoBuilder setCdStatus(int cdStatus) {
            this.cdStatus = cdStatus;
            return this;
        }

        public ChamadoBuilder setCdTipoCalculoDistanciaPrecoFechado(int cdTipoCalculoDistanciaPrecoFechado) {
            this.cdTipoCalculoDistanciaPrecoFechado = cdTipoCalculoDistanciaPrecoFechado;
            return this;
        }

        /**
         * Takes a String, so callers holding a numeric code must convert it before calling.
         */
        public ChamadoBuilder setCdTipoChamado(String cdTipoChamado) {
            this.cdTipoChamado = cdTipoChamado;
            return this;
        }

        public ChamadoBuilder setCdTipoCorridaRateioModo(int cdTipoCorridaRateioModo) {
            this.cdTipoCorridaRateioModo = cdTipoCorridaRateioModo;
            return this;
        }

        public ChamadoBuilder setCdTipoNavegacaoAuto(int cdTipoNavegacaoAuto) {
            this.cdTipoNavegacaoAuto = cdTipoNavegacaoAuto;
            return this;
        }

        public ChamadoBuilder setCdTipoOperadoraCreditoPDAValidacao(int cdTipoOperadoraCreditoPDAValidacao) {
            this.cdTipoOperadoraCreditoPDAValidacao = cdTipoOperadoraCreditoPDAValidacao;
            return this;
        }

        /**
         * Accepts null, which yields a Chamado whose getClassificadores returns null rather than
         * an empty list.
         */
        public ChamadoBuilder setClassificadores(List<Classificador> classificadores) {
            this.classificadores = classificadores;
            return this;
        }

        public ChamadoBuilder setDsBoleto(String dsBoleto) {
            this.dsBoleto = dsBoleto;
            return this;
        }

        public ChamadoBuilder setDsCategoria(String dsCategoria) {
            this.dsCategoria = dsCategoria;
            return this;
        }

        public ChamadoBuilder setDsCliente(String dsCliente) {
            this.dsCliente = dsCliente;
            return this;
        }

        public ChamadoBuilder setDsInfoMoto(String dsInfoMoto) {
            this.dsInfoMoto = dsInfoMoto;
            return this;
        }

        public ChamadoBuilder setDsLoginTerminal(String dsLoginTerminal) {
            this.dsLoginTerminal = dsLoginTerminal;
            return this;
        }

        public ChamadoBuilder setDsLogradouroDestino(String dsLogradouroDestino) {
            this.dsLogradouroDestino = dsLogradouroDestino;
            return this;
        }

        public ChamadoBuilder setDsLogradouroOrigem(String dsLogradouroOrigem) {
            this.dsLogradouroOrigem = dsLogradouroOrigem;
            return this;
        }

        public ChamadoBuilder setDsNomePassageiro(String dsNomePassageiro) {
            this.dsNomePassageiro = dsNomePassageiro;
            return this;
        }

        public ChamadoBuilder setDsObs(String dsObs) {
            this.dsObs = dsObs;
            return this;
        }

        public ChamadoBuilder setDsPreferencia(String dsPreferencia) {
            this.dsPreferencia = dsPreferencia;
            return this;
        }

        public ChamadoBuilder setDsReferenciaOrigem(String dsReferenciaOrigem) {
            this.dsReferenciaOrigem = dsReferenciaOrigem;
            return this;
        }

        public ChamadoBuilder setDsSenhaTerminal(String dsSenhaTerminal) {
            this.dsSenhaTerminal = dsSenhaTerminal;
            return this;
        }

        public ChamadoBuilder setDsSimboloMonetario(String dsSimboloMonetario) {
            this.dsSimboloMonetario = dsSimboloMonetario;
            return this;
        }

        public ChamadoBuilder setDsStatus(String dsStatus) {
            this.dsStatus = dsStatus;
            return this;
        }

        public ChamadoBuilder setDsTipoChamado(String dsTipoChamado) {
            this.dsTipoChamado = dsTipoChamado;
            return this;
        }

        public ChamadoBuilder setDsTipoChamadoOrigem(String dsTipoChamadoOrigem) {
            this.dsTipoChamadoOrigem = dsTipoChamadoOrigem;
            return this;
        }

        public ChamadoBuilder setDtChamado(String dtChamado) {
            this.dtChamado = dtChamado;
            return this;
        }

        /**
         * Stores the reference, and build passes that same FormaPagamento object to the Chamado.
         */
        public ChamadoBuilder setFormaPagamento(FormaPagamento formaPagamento) {
            this.formaPagamento = formaPagamento;
            return this;
        }

        public ChamadoBuilder setNrChamado(String nrChamado) {
            this.nrChamado = nrChamado;
            return this;
        }

        public ChamadoBuilder setNrDespachoPrioridade(String nrDespachoPrioridade) {
            this.nrDespachoPrioridade = nrDespachoPrioridade;
            return this;
        }

        public ChamadoBuilder setNrEletronico(String nrEletronico) {
            this.nrEletronico = nrEletronico;
            return this;
        }

        public ChamadoBuilder setNrKM(String nrKM) {
            this.nrKM = nrKM;
            return this;
        }

        /**
         * The coordinate pair arrives as one String and is neither split nor range-checked here,
         * so its format is set by the caller.
         */
        public ChamadoBuilder setNrLatLngDestino(String nrLatLngDestino) {
            this.nrLatLngDestino = nrLatLngDestino;
            return this;
        }

        public ChamadoBuilder setNrLatLngOrigem(String nrLatLngOrigem) {
            this.nrLatLngOrigem = nrLatLngOrigem;
            return this;
        }

        public ChamadoBuilder setNrTelefone1(String nrTelefone1) {
            this.nrTelefone1 = nrTelefone1;
            return this;
        }

        public ChamadoBuilder setNrTelefone2(String nrTelefone2) {
            this.nrTelefone2 = nrTelefone2;
            return this;
        }

        /**
         * These int setters accept any value; nothing here limits them to a range.
         */
        public ChamadoBuilder setStBoletoImagem(int stBoletoImagem) {
            this.stBoletoImagem = stBoletoImagem;
            return this;
        }

        public ChamadoBuilder setStGravaValida(int stGravaValida) {
            this.stGravaValida = stGravaValida;
            return this;
        }

        public ChamadoBuilder setStRecusarCorrida(int stRecusarCorrida) {
            this.stRecusarCorrida = stRecusarCorrida;
            return this;
        }

        public ChamadoBuilder setStSituacao(String stSituacao) {
            this.stSituacao = stSituacao;
            return this;
        }

        public ChamadoBuilder setStTerminalDesembarqueSenha(int stTerminalDesembarqueSenha) {
            this.stTerminalDesembarqueSenha = stTerminalDesembarqueSenha;
            return this;
        }

        public ChamadoBuilder setStTerminalEmbarqueSenha(int stTerminalEmbarqueSenha) {
            this.stTerminalEmbarqueSenha = stTerminalEmbarqueSenha;
            return this;
        }

        public ChamadoBuilder setStTerminalKMObrigatorio(int stTerminalKMObrigatorio) {
            this.stTerminalKMObrigatorio = stTerminalKMObrigatorio;
            return this;
        }

        public ChamadoBuilder setStTerminalReFinalizacao(int stTerminalReFinalizacao) {
            this.stTerminalReFinalizacao = stTerminalReFinalizacao;
            return this;
        }

        /**
         * vlChamado is stored as given, so a value such as "12,50" or "12.50" reaches the Chamado
         * unchanged and conversion to a number is left to the reader.
         */
        public ChamadoBuilder setVlChamado(String vlChamado) {
            this.vlChamado = vlChamado;
            return this;
        }
    }
}
