/*
 * Holds two text values, an id and a description, that can only be filled through the nested
 * builder, since the class has no setters and keeps its default constructor; once built, the
 * values are read through the two getters.
 */
package br.com.midemex.model;

/**
 * Esta classe contem os dados do classificador.
 */
public class Classificador
{
    private String dsClassificador;
    private String idClassificador;

    public String getDsClassificador()
    {
        return dsClassificador;
    }

    public String getIdClassificador()
    {
        return idClassificador;
    }

    public static class ClassificadorBuilder
    {
        private String dsClassificador;
        private String idClassificador;


        public static ClassificadorBuilder builder()
        {
            return new ClassificadorBuilder();
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several objects; a field never set stays null.
         */
        public Classificador build()
        {
            Classificador classificadorO = new Classificador();
            classificadorO.dsClassificador = this.dsClassificador;
            classificadorO.idClassificador = this.idClassificador;

            return classificadorO;
        }

        public ClassificadorBuilder setDsClassificador(String dsClassificador)
        {
            this.dsClassificador = dsClassificador;
            return this;
        }


        public ClassificadorBuilder setIdClassificador(String idClassificador)
        {
            this.idClassificador = idClassificador;
            return this;
        }
    }

}
