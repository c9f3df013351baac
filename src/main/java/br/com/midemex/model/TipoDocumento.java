/*
 * Lists the document kinds; the trailing comma after the last constant is legal.
 */
package br.com.midemex.model;

public enum TipoDocumento{

	RG, CPF, CNH, RENAVAM, APOLICE_SEGURO, ANTECEDENTES_PENAIS, CURSO_EQUIDADE_GENERO, EXAME_TOXICOLOGICO, ANTT, PIS, BENEFICIO_INSS, CNPJ, 
	
}
