/*
 * Gathers user data from name, e-mail, password and phone to nested Cnh, Documento, Endereco and
 * Veiculo objects. Unlike the builder-based classes, it is filled directly: each setter changes
 * this object and returns it, so calls chain on one instance, which stays changeable afterwards.
 * No field is checked or given a default.
 */
package br.com.midemex.model;

public class DadoCadastroUsuario
{
    /**
     * Every field is a reference type and starts null, so a getter returns null for any value
     * never set.
     */
    private String cdOrigem;
    private String cdPaisCelular;
    private Cnh cnh;
    private Documento cpf;
    private String dsEmail;
    private String dsNome;
    private String dsSenha;
    private Endereco endereco;
    private String imei;
    /**
     * The phone is split across three string fields, the country code, the DDD and the number,
     * each set by its own setter.
     */
    private String nrCelular;
    private String nrDDD;
    private String pathFotoPerfil;
    private String providerUserId;
    private Veiculo veiculo;

    public String getCdOrigem()
    {
        return cdOrigem;
    }

    public String getCdPaisCelular()
    {
        return cdPaisCelular;
    }

    public Cnh getCnh()
    {
        return cnh;
    }

    public Documento getCpf()
    {
        return cpf;
    }

    public String getDsEmail()
    {
        return dsEmail;
    }

    public String getDsNome()
    {
        return dsNome;
    }

    public String getDsSenha()
    {
        return dsSenha;
    }

    public Endereco getEndereco()
    {
        return endereco;
    }

    public String getImei()
    {
        return imei;
    }

    public String getNrCelular()
    {
        return nrCelular;
    }

    public String getNrDDD()
    {
        return nrDDD;
    }

    public String getPathFotoPerfil()
    {
        return pathFotoPerfil;
    }

    public String getProviderUserId()
    {
        return providerUserId;
    }

    public Veiculo getVeiculo()
    {
        return veiculo;
    }

    /**
     * Returning this lets calls chain, as in new DadoCadastroUsuario().setDsNome(n).setDsEmail(e);
     * every setter here follows that pattern.
     */
    public DadoCadastroUsuario setCdOrigem(String cdOrigem)
    {
        this.cdOrigem = cdOrigem;
        return this;
    }

    public DadoCadastroUsuario setCnh(Cnh cnh)
    {
        this.cnh = cnh;
        return this;
    }

    public DadoCadastroUsuario setCpf(Documento cpf)
    {
        this.cpf = cpf;
        return this;
    }

    public DadoCadastroUsuario setDsEmail(String dsEmail)
    {
        this.dsEmail = dsEmail;
        return this;
    }

    public DadoCadastroUsuario setDsNome(String dsNome)
    {
        this.dsNome = dsNome;
        return this;
    }

    public DadoCadastroUsuario setDsSenha(String dsSenha)
    {
        this.dsSenha = dsSenha;
        return this;
    }

    public DadoCadastroUsuario setEndereco(Endereco endereco)
    {
        this.endereco = endereco;
        return this;
    }

    public DadoCadastroUsuario setImei(String imei)
    {
        this.imei = imei;
        return this;
    }

    public DadoCadastroUsuario setNrCelular(String nrCelular)
    {
        this.nrCelular = nrCelular;
        return this;
    }

    public DadoCadastroUsuario setNrDDD(String nrDDD)
    {
        this.nrDDD = nrDDD;
        return this;
    }

    /**
     * This setter fills cdPaisCelular, read back by getCdPaisCelular, although its own name has no
     * Cd prefix.
     */
    public DadoCadastroUsuario setPaisCelular(String cdPaisCelular)
    {
        this.cdPaisCelular = cdPaisCelular;
        return this;
    }

    public DadoCadastroUsuario setPathFotoPerfil(String pathFotoPerfil)
    {
        this.pathFotoPerfil = pathFotoPerfil;
        return this;
    }

    public DadoCadastroUsuario setProviderUserId(String providerUserId)
    {
        this.providerUserId = providerUserId;
        return this;
    }
    /**
     * Keeps the given Veiculo reference as is, so this object and the caller share the same
     * instance.
     */
    public DadoCadastroUsuario setVeiculo(Veiculo veiculo)
    {
        this.veiculo = veiculo;
        return this;
    }
}
