/*
 * Describes vehicle equipment as four on/off flags plus a tracker type and a tracker model, each
 * held once for the vehicle and once for the bau. DadoAdicionalVeiculoBuilder collects the eight
 * values and build() copies them into a new instance, which the rest of the program reads through
 * getters. Flags default to false and the four object references to null when never set.
 */
package br.com.midemex.model;

/**
 * Fields have package access, so other classes in br.com.midemex.model can change a built
 * object directly. Elsewhere it is read only through getters.
 */
public class DadoAdicionalVeiculo
{
    boolean stFechaduraRandomica;
    boolean stTravaCiltronics;
    boolean stBloqueadorVeiculo;
    boolean stBauCofre;
    /**
     * Two fields share the TipoRastreadorVeiculo type and two the ModeloRastreador type, so the
     * Bau-suffixed getters and setters must be kept apart from the plain ones when reading or
     * filling.
     */
    TipoRastreadorVeiculo tipoRastreadorVeiculo;
    TipoRastreadorVeiculo tipoRastreadorBau;
    ModeloRastreador modeloRastreador;
    ModeloRastreador modeloRastreadorBau;

    public ModeloRastreador getModeloRastreador()
    {
        return modeloRastreador;
    }

    public ModeloRastreador getModeloRastreadorBau()
    {
        return modeloRastreadorBau;
    }

    /**
     * Primitive flag, so false here means either set to false or never set.
     */
    public boolean getStBauCofre()
    {
        return stBauCofre;
    }

    public boolean getStBloqueadorVeiculo()
    {
        return stBloqueadorVeiculo;
    }

    public boolean getStFechaduraRandomica()
    {
        return stFechaduraRandomica;
    }

    public boolean getStTravaCiltronics()
    {
        return stTravaCiltronics;
    }

    public TipoRastreadorVeiculo getTipoRastreadorBau()
    {
        return tipoRastreadorBau;
    }

    public TipoRastreadorVeiculo getTipoRastreadorVeiculo()
    {
        return tipoRastreadorVeiculo;
    }

    /**
     * Its fields are package-private as well, so code in this package may fill them directly
     * instead of through the setters; build() still copies whatever they hold at that moment.
     */
    public static class DadoAdicionalVeiculoBuilder
    {
        boolean stFechaduraRandomica;
        boolean stTravaCiltronics;
        boolean stBloqueadorVeiculo;
        boolean stBauCofre;
        TipoRastreadorVeiculo tipoRastreadorVeiculo;
        TipoRastreadorVeiculo tipoRastreadorBau;
        ModeloRastreador modeloRastreador;
        ModeloRastreador modeloRastreadorBau;

        public static DadoAdicionalVeiculoBuilder builder()
        {
            return new DadoAdicionalVeiculoBuilder();
        }

        /**
         * Copies every field one by one; a field added to the class must also be copied here, or
         * built objects keep its default value.
         */
        public DadoAdicionalVeiculo build()
        {
            DadoAdicionalVeiculo dadoAdicionalVeiculoO = new DadoAdicionalVeiculo();
            dadoAdicionalVeiculoO.tipoRastreadorVeiculo = tipoRastreadorVeiculo;
            dadoAdicionalVeiculoO.tipoRastreadorBau = tipoRastreadorBau;
            dadoAdicionalVeiculoO.stBauCofre = stBauCofre;
            dadoAdicionalVeiculoO.stBloqueadorVeiculo = stBloqueadorVeiculo;
            dadoAdicionalVeiculoO.stTravaCiltronics = stTravaCiltronics;
            dadoAdicionalVeiculoO.stFechaduraRandomica = stFechaduraRandomica;
            dadoAdicionalVeiculoO.modeloRastreador = modeloRastreador;
            dadoAdicionalVeiculoO.modeloRastreadorBau = modeloRastreadorBau;

            return dadoAdicionalVeiculoO;
        }

        public DadoAdicionalVeiculoBuilder setModeloRastreador(ModeloRastreador modeloRastreador)
        {
            this.modeloRastreador = modeloRastreador;
            return this;
        }

        /**
         * Sets the bau model only; the vehicle's own model is set by setModeloRastreador.
         */
        public DadoAdicionalVeiculoBuilder setModeloRastreadorBau(ModeloRastreador modeloRastreadorBau)
        {
            this.modeloRastreadorBau = modeloRastreadorBau;
            return this;
        }

        public DadoAdicionalVeiculoBuilder setStBauCofre(boolean stBauCofre)
        {
            this.stBauCofre = stBauCofre;
            return this;
        }

        public DadoAdicionalVeiculoBuilder setStBloqueadorVeiculo(boolean stBloqueadorVeiculo)
        {
            this.stBloqueadorVeiculo = stBloqueadorVeiculo;
            return this;
        }

        public DadoAdicionalVeiculoBuilder setStFechaduraRandomica(boolean stFechaduraRandomica)
        {
            this.stFechaduraRandomica = stFechaduraRandomica;
            return this;
        }

        public DadoAdicionalVeiculoBuilder setStTravaCiltronics(boolean stTravaCiltronics)
        {
            this.stTravaCiltronics = stTravaCiltronics;
            return this;
        }

        /**
         * Sets the bau tracker type only; the vehicle's own type is set by
         * setTipoRastreadorVeiculo.
         */
        public DadoAdicionalVeiculoBuilder setTipoRastreadorBau(TipoRastreadorVeiculo tipoRastreadorBau)
        {
            this.tipoRastreadorBau = tipoRastreadorBau;
            return this;
        }

        public DadoAdicionalVeiculoBuilder setTipoRastreadorVeiculo(TipoRastreadorVeiculo tipoRastreadorVeiculo)
        {
            this.tipoRastreadorVeiculo = tipoRastreadorVeiculo;
            return this;
        }
    }
}
