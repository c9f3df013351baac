/*
 * Holds four vehicle measures, three as float and vlTara as int, set through
 * DimensaoVeiculoBuilder and then read through getters. Fields are package-private, so classes in
 * this package can change a built object directly.
 */
package br.com.midemex.model;

public class DimensaoVeiculo
{
    float vlCapacidadeBau;
    float vlLotacao;
    float vlPesoBruto;
    int vlTara;

    public float getVlCapacidadeBau()
    {
        return vlCapacidadeBau;
    }

    public float getVlLotacao()
    {
        return vlLotacao;
    }

    public float getVlPesoBruto()
    {
        return vlPesoBruto;
    }

    /**
     * Whole numbers only: a fractional value cannot be stored, because the builder's setVlTara
     * takes an int.
     */
    public int getVlTara()
    {
        return vlTara;
    }

    public static class DimensaoVeiculoBuilder
    {
        float vlCapacidadeBau;
        float vlLotacao;
        float vlPesoBruto;
        int vlTara;

        public static DimensaoVeiculoBuilder builder()
        {
            return new DimensaoVeiculoBuilder();
        }

        /**
         * Unset measures come out as 0 or 0.0, not null, so callers cannot distinguish a missing
         * value from a real zero.
         */
        public DimensaoVeiculo build()
        {
            DimensaoVeiculo dimensaoVeiculoO = new DimensaoVeiculo();

            dimensaoVeiculoO.vlTara = vlTara;
            dimensaoVeiculoO.vlLotacao = vlLotacao;
            dimensaoVeiculoO.vlPesoBruto = vlPesoBruto;
            dimensaoVeiculoO.vlCapacidadeBau = vlCapacidadeBau;

            return dimensaoVeiculoO;
        }

        public DimensaoVeiculoBuilder setVlCapacidadeBau(float vlCapacidadeBau)
        {
            this.vlCapacidadeBau = vlCapacidadeBau;
            return this;
        }

        public DimensaoVeiculoBuilder setVlLotacao(float vlLotacao)
        {
            this.vlLotacao = vlLotacao;
            return this;
        }

        public DimensaoVeiculoBuilder setVlPesoBruto(float vlPesoBruto)
        {
            this.vlPesoBruto = vlPesoBruto;
            return this;
        }

        public DimensaoVeiculoBuilder setVlTara(int vlTara)
        {
            this.vlTara = vlTara;
            return this;
        }
    }
}
