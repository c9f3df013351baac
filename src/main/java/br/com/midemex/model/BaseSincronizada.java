/*
 * Describes a synchronized base record with a branch code, several text identifiers and a Status.
 * Instances come only from the nested builder, since the class has no setters and its fields are
 * private. The builder collects values through chained setters that each return the same builder,
 * and build() copies them into a new object in one step.
 */
package br.com.midemex.model;

public class BaseSincronizada {

    private int cdFilial;
    private String dsPA, dsSiglaFilial, dsSiglaVeiculo, nrPosicao;
    private Status status;

    public int getCdFilial() {
        return cdFilial;
    }

    public String getDsPA() {
        return dsPA;
    }

    public String getDsSiglaFilial() {
        return dsSiglaFilial;
    }

    public String getDsSiglaVeiculo() {
        return dsSiglaVeiculo;
    }

    public String getNrPosicao() {
        return nrPosicao;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Because it is a nested class, this builder may assign the outer class's private fields
     * directly, and that is how build() fills an object that has no setters.
     */
    public static class BaseSincronizadaBuilder{

        private int cdFilial;
        private String dsPA, dsSiglaFilial, dsSiglaVeiculo, nrPosicao;
        private Status status;

        public static BaseSincronizadaBuilder builder(){return new BaseSincronizadaBuilder();}

        /**
         * Fields that were never set arrive as defaults: cdFilial as 0, and the strings and status
         * as null. status is copied by reference, so the built object holds the same instance the
         * builder holds.
         */
        public BaseSincronizada build(){
            BaseSincronizada baseSincronizada = new BaseSincronizada();
            baseSincronizada.dsSiglaFilial = this.dsSiglaFilial;
            baseSincronizada.dsSiglaVeiculo = this.dsSiglaVeiculo;
            baseSincronizada.status = this.status;
            baseSincronizada.cdFilial = this.cdFilial;
            baseSincronizada.dsPA = this.dsPA;
            baseSincronizada.nrPosicao = this.nrPosicao;
            return baseSincronizada;
        }

        public BaseSincronizadaBuilder setCdFilial(int cdFilial) {
            this.cdFilial = cdFilial;
            return this;
        }

        public BaseSincronizadaBuilder setDsPA(String dsPA) {
            this.dsPA = dsPA;
            return this;
        }

        public BaseSincronizadaBuilder setDsSiglaFilial(String dsSiglaFilial) {
            this.dsSiglaFilial = dsSiglaFilial;
            return this;
        }

        public BaseSincronizadaBuilder setDsSiglaVeiculo(String dsSiglaVeiculo) {
            this.dsSiglaVeiculo = dsSiglaVeiculo;
            return this;
        }

        public BaseSincronizadaBuilder setNrPosicao(String nrPosicao) {
            this.nrPosicao = nrPosicao;
            return this;
        }

        public BaseSincronizadaBuilder setStatus(Status status) {
            this.status = status;
            return this;
        }

    }

}
