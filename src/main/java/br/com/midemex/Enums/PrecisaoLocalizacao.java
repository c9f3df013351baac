/*
 * Three levels, whose codes run from 0 for RUIM to 2 for BOM.
 */
package br.com.midemex.Enums;

public enum PrecisaoLocalizacao {
    RUIM(0),
    MEDIO(1),
    BOM(2);

    int valor;

    PrecisaoLocalizacao(int valor) {
        this.valor = valor;
    }

    public int getValor() {
        return valor;
    }
}
