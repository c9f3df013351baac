/*
 * Groups two code strings, cdChamado and cdChamadoPai, with two integers, ordem and subordem.
 */
package br.com.midemex.dialog;

class MapeamentoTabChamadoItem {
    String cdChamado;
    String cdChamadoPai;
    int ordem;
    int subordem;
}
