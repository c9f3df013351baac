/*
 * Carries a terminal login, a password and a remember flag, built through
 * DadoAcessoTerminalBuilder; the outer class exposes getters only.
 */
package br.com.midemex.model;

public class DadoAcessoTerminal
{
    private String dsLoginTerminal;
    private String dsSenhaTerminal;
    private boolean stLembrarDados;

    public String getDsLoginTerminal()
    {
        return dsLoginTerminal;
    }

    public String getDsSenhaTerminal()
    {
        return dsSenhaTerminal;
    }

    /**
     * Read from a primitive field, so it never returns null.
     */
    public boolean getStLembrarDados()
    {
        return stLembrarDados;
    }

    public static class DadoAcessoTerminalBuilder
    {
        private String dsLoginTerminal;
        private String dsSenhaTerminal;
        private boolean stLembrarDados;

        public static DadoAcessoTerminalBuilder builder()
        {
            return new DadoAcessoTerminalBuilder();
        }

        /**
         * Returns a fresh object per call with the builder's current values; an unset login or
         * password is null and an unset flag is false.
         */
        public DadoAcessoTerminal build()
        {
            DadoAcessoTerminal dadoAcessoTerminalO = new DadoAcessoTerminal();

            dadoAcessoTerminalO.stLembrarDados = this.stLembrarDados;
            dadoAcessoTerminalO.dsLoginTerminal = dsLoginTerminal;
            dadoAcessoTerminalO.dsSenhaTerminal = dsSenhaTerminal;

            return dadoAcessoTerminalO;
        }

        public DadoAcessoTerminalBuilder setDsLoginTerminal(String dsLoginTerminal)
        {
            this.dsLoginTerminal = dsLoginTerminal;
            return this;
        }

        public DadoAcessoTerminalBuilder setDsSenhaTerminal(String dsSenhaTerminal)
        {
            this.dsSenhaTerminal = dsSenhaTerminal;
            return this;
        }

        /**
         * Takes a boxed Boolean but stores a primitive, so passing null throws a
         * NullPointerException when it is unboxed here, while the other setters accept null.
         */
        public DadoAcessoTerminalBuilder setStLembrarDados(Boolean stLembrarDados)
        {
            this.stLembrarDados = stLembrarDados;
            return this;
        }
    }
}
