/*
 * Groups categoria, cidadeEmissora, estadoEmissor, orgarEmissor, nrProntuario,
 * dtPrimeiraHabilitacao, the ear flag and a Documento into one object with getters only. Instances
 * are assembled through CnhBuilder: obtain it with CnhBuilder.builder(), chain its setters, then
 * call build(), which copies the eight builder fields into a new Cnh. Nothing is validated, and
 * the date and numbers are kept as strings exactly as given.
 */
package br.com.midemex.model;

public class Cnh
{
    private CategoriaCNH categoria;
    private Cidade cidadeEmissora;
    private Documento documento;
    private String dtPrimeiraHabilitacao;
    private boolean ear;
    private Estado estadoEmissor;
    private String nrProntuario;
    private String orgarEmissor;

    public CategoriaCNH getCategoria()
    {
        return categoria;
    }

    public Cidade getCidadeEmissora()
    {
        return cidadeEmissora;
    }

    public Documento getDocumento()
    {
        return documento;
    }

    public String getDtPrimeiraHabilitacao()
    {
        return dtPrimeiraHabilitacao;
    }

    /**
     * Returns false unless the builder's setEae was called with true, because ear is a primitive
     * boolean with no null state.
     */
    public boolean getEar()
    {
        return ear;
    }

    public Estado getEstadoEmissor()
    {
        return estadoEmissor;
    }

    public String getNrProntuario()
    {
        return nrProntuario;
    }

    /**
     * Returns the value passed to CnhBuilder.setOrgarEmissor.
     */
    public String getOrgaoEmissor()
    {
        return orgarEmissor;
    }

    public static class CnhBuilder
    {
        private CategoriaCNH categoria;
        private Cidade cidadeEmissora;
        private Documento documento;
        private String dtPrimeiraHabilitacao;
        private boolean ear;
        private Estado estadoEmissor;
        private String nrProntuario;
        private String orgarEmissor;

        public static CnhBuilder builder()
        {
            return new CnhBuilder();
        }

        /**
         * References are copied, not the objects: the same Documento, Cidade, Estado and
         * CategoriaCNH instances end up held by both the builder and the built Cnh. Fields never
         * set stay null, or false for ear, and each call returns a new Cnh.
         */
        public Cnh build()
        {
            Cnh cnhO = new Cnh();

            cnhO.nrProntuario = nrProntuario;
            cnhO.dtPrimeiraHabilitacao = dtPrimeiraHabilitacao;
            cnhO.orgarEmissor = orgarEmissor;
            cnhO.documento = this.documento;
            cnhO.ear = ear;
            cnhO.categoria = categoria;
            cnhO.cidadeEmissora = cidadeEmissora;
            cnhO.estadoEmissor = estadoEmissor;

            return cnhO;
        }

        public CnhBuilder setCategoria(CategoriaCNH categoria)
        {
            this.categoria = categoria;
            return this;
        }

        public CnhBuilder setCidadeEmissora(Cidade cidadeEmissora)
        {
            this.cidadeEmissora = cidadeEmissora;
            return this;
        }

        public CnhBuilder setDocumento(Documento documento)
        {
            this.documento = documento;
            return this;
        }

        public CnhBuilder setDtPrimeiraHabilitacao(String dtPrimeiraHabilitacao)
        {
            this.dtPrimeiraHabilitacao = dtPrimeiraHabilitacao;
            return this;
        }

        /**
         * Sets the ear flag that getEar reads back.
         */
        public CnhBuilder setEae(boolean ear)
        {
            this.ear = ear;
            return this;
        }

        public CnhBuilder setEstadoEmissor(Estado estadoEmissor)
        {
            this.estadoEmissor = estadoEmissor;
            return this;
        }

        public CnhBuilder setNrProntuario(String nrProntuario)
        {
            this.nrProntuario = nrProntuario;
            return this;
        }

        public CnhBuilder setOrgarEmissor(String orgarEmissor)
        {
            this.orgarEmissor = orgarEmissor;
            return this;
        }
    }
}
