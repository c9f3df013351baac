package br.com.midemex.model;

import pill.PillStyle;

/**
 * Immutable: all three values are fixed at construction, with no setters.
 */
public class PillItem {

    private final String texto;
    private final int cor;
    private final PillStyle tipo;

    public PillItem(String texto, int color, PillStyle tipo) {
        this.texto = texto;
        this.cor = color;
        this.tipo = tipo;
    }

    public int getCor() {
        return cor;
    }

    public String getTexto() {
        return texto;
    }

    public PillStyle getTipo() {
        return tipo;
    }
}
