/*
 * Plain mutable record of three public fields with no behaviour.
 */
package br.com.midemex.dialog;

class ItemChamado {
	public String cdChamado;
	public int cdStatus;
	public String cdsChamadoCompartilhado;
}
