/*
 * Holds one record of plain values with no behaviour beyond getters and setters. It has two
 * top-level int codes and a String, a NomeSolicitante group, and five numbered PessoaCampoLista
 * groups. Each of those groups repeats the same seven-member pattern: an int code, a classifier
 * String, four int values and a label String. Every accessor reads or writes exactly one field, so
 * nothing checks or links values across groups, and callers may set them in any order. Defaults of
 * 0 and "" mean a fresh object returns no null from any getter until a setter is handed null.
 */
package br.com.midemex.data;

import java.io.Serializable;

/**
 * Only the implicit no-argument constructor exists, so every value arrives through the setters
 * after construction.
 */
public class Autorizado implements Serializable {
	
	/**
	 * Fixed at 1L, so a stream written before a field is added or removed still loads. Any String
	 * field missing from such a stream comes back null, not "", because field initializers of a
	 * deserialized Serializable class do not run.
	 */
	private static final long serialVersionUID = 1L;
	
	//Atributos
    private int cdPessoaAutorizado = 0;
    /**
     * The int code fields carry no range check: any int, including negatives, is stored and
     * returned as given. Since 0 is also the value before any setter call, a stored 0 cannot be
     * told apart from a field that was never set.
     */
    private int cdPessoaCliente = 0;
    /**
     * String fields are held by reference with no trimming, length or null check in this class.
     */
    private String dsAutorizacao = "";
    /**
     * The NomeSolicitante group pairs this text with four int values and a label, the same shape
     * each numbered list group repeats, minus the classifier.
     */
    private String dsNomeSolicitante = "";
    private int stNomeSolicitanteAtivo = 0;
    private int stNomeSolicitantePreenche = 0;
    private int stNomeSolicitanteSelecao = 0;
    private int stNomeSolicitanteObrigatorio = 0;
    private String dsNomeSolicitanteLabel = "";
    /**
     * First of five list groups whose members differ only by the suffix 1 to 5. A change to one
     * group's shape has to be copied to the other four, with its getter and setter pairs, because
     * no array or loop ties them together.
     */
    private int cdPessoaCampoLista1 = 0;
    /**
     * Its accessors are named getClassificador1 and setClassificador1, without the
     * PessoaCampoLista part, so search by that name when tracing group 1.
     */
    private String dsClassificador1 = "";
    private int stPessoaCampoLista1Ativo = 0;
    private int stPessoaCampoLista1Preenche = 0;
    private int stPessoaCampoLista1Selecao = 0;
    private int stPessoaCampoLista1Obrigatorio = 0;
    private String dsPessoaCampoLista1Label = "";
    /**
     * Group 2, same seven members and defaults as group 1.
     */
    private int cdPessoaCampoLista2 = 0;
    private String dsClassificador2 = "";
    private int stPessoaCampoLista2Ativo = 0;
    private int stPessoaCampoLista2Preenche = 0;
    private int stPessoaCampoLista2Selecao = 0;
    private int stPessoaCampoLista2Obrigatorio = 0;
    private String dsPessoaCampoLista2Label = "";
    /**
     * Group 3, same seven members and defaults as group 1.
     */
    private int cdPessoaCampoLista3 = 0;
    private String dsClassificador3 = "";
    private int stPessoaCampoLista3Ativo = 0;
    private int stPessoaCampoLista3Preenche = 0;
    private int stPessoaCampoLista3Selecao = 0;
    private int stPessoaCampoLista3Obrigatorio = 0;
    private String dsPessoaCampoLista3Label = "";
    /**
     * Group 4, same seven members and defaults as group 1.
     */
    private int cdPessoaCampoLista4 = 0;
    private String dsClassificador4 = "";
    private int stPessoaCampoLista4Ativo = 0;
    private int stPessoaCampoLista4Preenche = 0;
    private int stPessoaCampoLista4Selecao = 0;
    private int stPessoaCampoLista4Obrigatorio = 0;
    private String dsPessoaCampoLista4Label = "";
    /**
     * Group 5, the last one; no accessor or field exists for a sixth group.
     */
    private int cdPessoaCampoLista5 = 0;
    private String dsClassificador5 = "";
    private int stPessoaCampoLista5Ativo = 0;
    private int stPessoaCampoLista5Preenche = 0;
    private int stPessoaCampoLista5Selecao = 0;
    private int stPessoaCampoLista5Obrigatorio = 0;
    private String dsPessoaCampoLista5Label = "";

    //Getters
    public String getAutorizacao() {
        // Getter names drop the cd, ds and st field prefixes, so JavaBeans introspection reports
        // this property as autorizacao rather than dsAutorizacao.
        return dsAutorizacao;
    }

    /**
     * Getters are listed alphabetically by property name rather than in field order, so
     * Classificador1 to 5 appear before the groups they belong to.
     */
    public String getClassificador1() {
        return dsClassificador1;
    }

    public String getClassificador2() {
        return dsClassificador2;
    }

    public String getClassificador3() {
        return dsClassificador3;
    }

    public String getClassificador4() {
        return dsClassificador4;
    }

    public String getClassificador5() {
        return dsClassificador5;
    }

    public String getNomeSolicitante() {
        return dsNomeSolicitante;
    }

    /**
     * The int values are returned exactly as stored; nothing here interprets 0 or any other value,
     * so that meaning lives with the callers.
     */
    public int getNomeSolicitanteAtivo() {
        return stNomeSolicitanteAtivo;
    }

    public String getNomeSolicitanteLabel() {
        return dsNomeSolicitanteLabel;
    }

    public int getNomeSolicitanteObrigatorio() {
        return stNomeSolicitanteObrigatorio;
    }

    public int getNomeSolicitantePreenche() {
        return stNomeSolicitantePreenche;
    }

    public int getNomeSolicitanteSelecao() {
        return stNomeSolicitanteSelecao;
    }

    /**
     * Returns 0 until setPessoaAutorizado is called.
     */
    public int getPessoaAutorizado() {
        return cdPessoaAutorizado;
    }

    /**
     * Reading a group's code tells nothing about its classifier, label or int values, which each
     * need their own getter.
     */
    public int getPessoaCampoLista1() {
        return cdPessoaCampoLista1;
    }

    public int getPessoaCampoLista1Ativo() {
        return stPessoaCampoLista1Ativo;
    }

    public String getPessoaCampoLista1Label() {
        return dsPessoaCampoLista1Label;
    }

    public int getPessoaCampoLista1Obrigatorio() {
        return stPessoaCampoLista1Obrigatorio;
    }

    public int getPessoaCampoLista1Preenche() {
        return stPessoaCampoLista1Preenche;
    }

    public int getPessoaCampoLista1Selecao() {
        return stPessoaCampoLista1Selecao;
    }

    public int getPessoaCampoLista2() {
        return cdPessoaCampoLista2;
    }

    public int getPessoaCampoLista2Ativo() {
        return stPessoaCampoLista2Ativo;
    }

    public String getPessoaCampoLista2Label() {
        return dsPessoaCampoLista2Label;
    }

    public int getPessoaCampoLista2Obrigatorio() {
        return stPessoaCampoLista2Obrigatorio;
    }

    public int getPessoaCampoLista2Preenche() {
        return stPessoaCampoLista2Preenche;
    }

    public int getPessoaCampoLista2Selecao() {
        return stPessoaCampoLista2Selecao;
    }

    public int getPessoaCampoLista3() {
        return cdPessoaCampoLista3;
    }

    public int getPessoaCampoLista3Ativo() {
        return stPessoaCampoLista3Ativo;
    }

    public String getPessoaCampoLista3Label() {
        return dsPessoaCampoLista3Label;
    }

    public int getPessoaCampoLista3Obrigatorio() {
        return stPessoaCampoLista3Obrigatorio;
    }

    public int getPessoaCampoLista3Preenche() {
        return stPessoaCampoLista3Preenche;
    }

    public int getPessoaCampoLista3Selecao() {
        return stPessoaCampoLista3Selecao;
    }

    public int getPessoaCampoLista4() {
        return cdPessoaCampoLista4;
    }

    public int getPessoaCampoLista4Ativo() {
        return stPessoaCampoLista4Ativo;
    }

    public String getPessoaCampoLista4Label() {
        return dsPessoaCampoLista4Label;
    }

    public int getPessoaCampoLista4Obrigatorio() {
        return stPessoaCampoLista4Obrigatorio;
    }

    public int getPessoaCampoLista4Preenche() {
        return stPessoaCampoLista4Preenche;
    }

    public int getPessoaCampoLista4Selecao() {
        return stPessoaCampoLista4Selecao;
    }

    public int getPessoaCampoLista5() {
        return cdPessoaCampoLista5;
    }

    public int getPessoaCampoLista5Ativo() {
        return stPessoaCampoLista5Ativo;
    }

    public String getPessoaCampoLista5Label() {
        return dsPessoaCampoLista5Label;
    }

    public int getPessoaCampoLista5Obrigatorio() {
        return stPessoaCampoLista5Obrigatorio;
    }

    public int getPessoaCampoLista5Preenche() {
        return stPessoaCampoLista5Preenche;
    }

    public int getPessoaCampoLista5Selecao() {
        return stPessoaCampoLista5Selecao;
    }

    /**
     * Comes last only because of the alphabetical ordering; it belongs with the top-level fields.
     */
    public int getPessoaCliente() {
        return cdPessoaCliente;
    }


    //Setters
    public void setAutorizacao(String autorizacao) {
        // Stores the reference as given. Passing null makes getAutorizacao return null afterwards
        // instead of the "" default.
        dsAutorizacao = autorizacao;
    }

    public void setClassificador1(String classificador1) {
        dsClassificador1 = classificador1;
    }

    public void setClassificador2(String classificador2) {
        dsClassificador2 = classificador2;
    }

    public void setClassificador3(String classificador3) {
        dsClassificador3 = classificador3;
    }

    public void setClassificador4(String classificador4) {
        dsClassificador4 = classificador4;
    }

    public void setClassificador5(String classificador5) {
        dsClassificador5 = classificador5;
    }

    /**
     * The lower-case parameter name has no effect; it writes dsNomeSolicitante like the matching
     * getter reads it.
     */
    public void setNomeSolicitante(String nomesolicitante) {
        dsNomeSolicitante = nomesolicitante;
    }

    /**
     * Any int is accepted, so values outside whatever range callers expect are kept unchanged.
     */
    public void setNomeSolicitanteAtivo(int nomeSolicitanteAtivo) {
        stNomeSolicitanteAtivo = nomeSolicitanteAtivo;
    }

    public void setNomeSolicitanteLabel(String nomeSolicitanteLabel) {
        dsNomeSolicitanteLabel = nomeSolicitanteLabel;
    }

    public void setNomeSolicitanteObrigatorio(int nomeSolicitanteObrigatorio) {
        stNomeSolicitanteObrigatorio = nomeSolicitanteObrigatorio;
    }

    public void setNomeSolicitantePreenche(int nomeSolicitantePreenche) {
        stNomeSolicitantePreenche = nomeSolicitantePreenche;
    }

    public void setNomeSolicitanteSelecao(int nomeSolicitanteSelecao) {
        stNomeSolicitanteSelecao = nomeSolicitanteSelecao;
    }

    /**
     * Overwrites without comparison, so calling it twice keeps only the last value.
     */
    public void setPessoaAutorizado(int pessoaAutorizado) {
        cdPessoaAutorizado = pessoaAutorizado;
    }

    /**
     * Sets only the group's code; its classifier, label and four int values stay as they were
     * until set by their own calls.
     */
    public void setPessoaCampoLista1(int pessoaCampoLista1) {
        cdPessoaCampoLista1 = pessoaCampoLista1;
    }

    public void setPessoaCampoLista1Ativo(int pessoaCampoLista1Ativo) {
        stPessoaCampoLista1Ativo = pessoaCampoLista1Ativo;
    }

    public void setPessoaCampoLista1Label(String pessoaCampoLista1Label) {
        dsPessoaCampoLista1Label = pessoaCampoLista1Label;
    }

    public void setPessoaCampoLista1Obrigatorio(int pessoaCampoLista1Obrigatorio) {
        stPessoaCampoLista1Obrigatorio = pessoaCampoLista1Obrigatorio;
    }

    public void setPessoaCampoLista1Preenche(int pessoaCampoLista1Preenche) {
        stPessoaCampoLista1Preenche = pessoaCampoLista1Preenche;
    }

    public void setPessoaCampoLista1Selecao(int pessoaCampoLista1Selecao) {
        stPessoaCampoLista1Selecao = pessoaCampoLista1Selecao;
    }

    /**
     * Group 2 setters mirror group 1 one for one.
     */
    public void setPessoaCampoLista2(int pessoaCampoLista2) {
        cdPessoaCampoLista2 = pessoaCampoLista2;
    }

    public void setPessoaCampoLista2Ativo(int pessoaCampoLista2Ativo) {
        stPessoaCampoLista2Ativo = pessoaCampoLista2Ativo;
    }

    public void setPessoaCampoLista2Label(String pessoaCampoLista2Label) {
        dsPessoaCampoLista2Label = pessoaCampoLista2Label;
    }

    public void setPessoaCampoLista2Obrigatorio(int pessoaCampoLista2Obrigatorio) {
        stPessoaCampoLista2Obrigatorio = pessoaCampoLista2Obrigatorio;
    }

    public void setPessoaCampoLista2Preenche(int pessoaCampoLista2Preenche) {
        stPessoaCampoLista2Preenche = pessoaCampoLista2Preenche;
    }

    public void setPessoaCampoLista2Selecao(int pessoaCampoLista2Selecao) {
        stPessoaCampoLista2Selecao = pessoaCampoLista2Selecao;
    }

    public void setPessoaCampoLista3(int pessoaCampoLista3) {
        cdPessoaCampoLista3 = pessoaCampoLista3;
    }

    public void setPessoaCampoLista3Ativo(int pessoaCampoLista3Ativo) {
        stPessoaCampoLista3Ativo = pessoaCampoLista3Ativo;
    }

    public void setPessoaCampoLista3Label(String pessoaCampoLista3Label) {
        dsPessoaCampoLista3Label = pessoaCampoLista3Label;
    }

    public void setPessoaCampoLista3Obrigatorio(int pessoaCampoLista3Obrigatorio) {
        stPessoaCampoLista3Obrigatorio = pessoaCampoLista3Obrigatorio;
    }

    public void setPessoaCampoLista3Preenche(int pessoaCampoLista3Preenche) {
        stPessoaCampoLista3Preenche = pessoaCampoLista3Preenche;
    }

    public void setPessoaCampoLista3Selecao(int pessoaCampoLista3Selecao) {
        stPessoaCampoLista3Selecao = pessoaCampoLista3Selecao;
    }

    public void setPessoaCampoLista4(int pessoaCampoLista4) {
        cdPessoaCampoLista4 = pessoaCampoLista4;
    }

    public void setPessoaCampoLista4Ativo(int pessoaCampoLista4Ativo) {
        stPessoaCampoLista4Ativo = pessoaCampoLista4Ativo;
    }

    public void setPessoaCampoLista4Label(String pessoaCampoLista4Label) {
        dsPessoaCampoLista4Label = pessoaCampoLista4Label;
    }

    public void setPessoaCampoLista4Obrigatorio(int pessoaCampoLista4Obrigatorio) {
        stPessoaCampoLista4Obrigatorio = pessoaCampoLista4Obrigatorio;
    }

    public void setPessoaCampoLista4Preenche(int pessoaCampoLista4Preenche) {
        stPessoaCampoLista4Preenche = pessoaCampoLista4Preenche;
    }

    public void setPessoaCampoLista4Selecao(int pessoaCampoLista4Selecao) {
        stPessoaCampoLista4Selecao = pessoaCampoLista4Selecao;
    }

    /**
     * Group 5 setters mirror group 1 one for one.
     */
    public void setPessoaCampoLista5(int pessoaCampoLista5) {
        cdPessoaCampoLista5 = pessoaCampoLista5;
    }

    public void setPessoaCampoLista5Ativo(int pessoaCampoLista5Ativo) {
        stPessoaCampoLista5Ativo = pessoaCampoLista5Ativo;
    }

    public void setPessoaCampoLista5Label(String pessoaCampoLista5Label) {
        dsPessoaCampoLista5Label = pessoaCampoLista5Label;
    }

    public void setPessoaCampoLista5Obrigatorio(int pessoaCampoLista5Obrigatorio) {
        stPessoaCampoLista5Obrigatorio = pessoaCampoLista5Obrigatorio;
    }

    public void setPessoaCampoLista5Preenche(int pessoaCampoLista5Preenche) {
        stPessoaCampoLista5Preenche = pessoaCampoLista5Preenche;
    }

    public void setPessoaCampoLista5Selecao(int pessoaCampoLista5Selecao) {
        stPessoaCampoLista5Selecao = pessoaCampoLista5Selecao;
    }

    /**
     * Like the other setters, there is no validation or side effect beyond the single assignment.
     */
    public void setPessoaCliente(int pessoaCliente) {
        cdPessoaCliente = pessoaCliente;
    }
    

}
