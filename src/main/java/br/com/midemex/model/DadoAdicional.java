/*
 * Holds birth date, nationality, birthplace, sex, a benefit number, a reference phone with its
 * country code, and a Documento kept as pis. Values arrive only through DadoAdicionalBuilder,
 * whose build() copies all eight fields into a new instance; the class itself has no setters.
 * Dates, numbers and sex are stored as unchecked strings.
 */
package br.com.midemex.model;

public class DadoAdicional
{
    private int cdPaisTelefoneReferencia;
    private String dsNacionalidade;
    private String dsNaturalidade;
    private String dtNascimento;
    private String nrBeneficioInss;
    private String nrTelefoneReferencia;
    private Documento pis;
    private String sexo;

    /**
     * Returns 0 when the builder never set a country code, since the field is a primitive int;
     * callers cannot tell that apart from an explicit 0.
     */
    public int getCdPaisTelefoneReferencia()
    {
        return cdPaisTelefoneReferencia;
    }

    public String getDsNacionalidade()
    {
        return dsNacionalidade;
    }

    public String getDsNaturalidade()
    {
        return dsNaturalidade;
    }

    public String getDtNascimento()
    {
        return dtNascimento;
    }

    public String getNrBeneficioInss()
    {
        return nrBeneficioInss;
    }

    /**
     * The number is stored apart from its country code, so a caller joins them itself, e.g. code
     * 55 and number "11999990000" come back through two separate getters.
     */
    public String getNrTelefoneReferencia()
    {
        return nrTelefoneReferencia;
    }

    public Documento getPis()
    {
        return pis;
    }

    public String getSexo()
    {
        return sexo;
    }

    public static class DadoAdicionalBuilder
    {
        private int cdPaisTelefoneReferencia;
        private String dsNacionalidade;
        private String dsNaturalidade;
        private String dtNascimento;
        private String nrBeneficioInss;
        private String nrTelefoneReferencia;
        private Documento pis;
        private String sexo;

        public static DadoAdicionalBuilder builder()
        {
            return new DadoAdicionalBuilder();
        }

        /**
         * Each call yields a new object; the pis Documento is passed by reference, so the builder
         * and the result share the same instance.
         */
        public DadoAdicional build()
        {
            DadoAdicional dadoAdicionalO = new DadoAdicional();

            dadoAdicionalO.pis = this.pis;
            dadoAdicionalO.nrTelefoneReferencia = this.nrTelefoneReferencia;
            dadoAdicionalO.cdPaisTelefoneReferencia = this.cdPaisTelefoneReferencia;
            dadoAdicionalO.dtNascimento = this.dtNascimento;
            dadoAdicionalO.dsNacionalidade = this.dsNacionalidade;
            dadoAdicionalO.dsNaturalidade = this.dsNaturalidade;
            dadoAdicionalO.sexo = this.sexo;
            dadoAdicionalO.nrBeneficioInss = this.nrBeneficioInss;

            return dadoAdicionalO;
        }

        public DadoAdicionalBuilder setCdPaisTelefoneReferencia(int cdPaisTelefoneReferencia)
        {
            this.cdPaisTelefoneReferencia = cdPaisTelefoneReferencia;
            return this;
        }

        public DadoAdicionalBuilder setDsNacionalidade(String dsNacionalidade)
        {
            this.dsNacionalidade = dsNacionalidade;
            return this;
        }

        public DadoAdicionalBuilder setDsNaturalidade(String dsNaturalidade)
        {
            this.dsNaturalidade = dsNaturalidade;
            return this;
        }

        public DadoAdicionalBuilder setDtNascimento(String dtNascimento)
        {
            this.dtNascimento = dtNascimento;
            return this;
        }

        public DadoAdicionalBuilder setNrBeneficioInss(String nrBeneficioInss)
        {
            this.nrBeneficioInss = nrBeneficioInss;
            return this;
        }

        public DadoAdicionalBuilder setNrTelefoneReferencia(String nrTelefoneReferencia)
        {
            this.nrTelefoneReferencia = nrTelefoneReferencia;
            return this;
        }

        /**
         * Fills the field read back by getPis; the setter name spells PIS in upper case.
         */
        public DadoAdicionalBuilder setPIS(Documento pis)
        {
            this.pis = pis;
            return this;
        }

        public DadoAdicionalBuilder setSexo(String sexo)
        {
            this.sexo = sexo;
            return this;
        }
    }

}
