package br.com.midemex.model;

import br.com.midemex.componentes.TextPill.PillType;

/**
 * Immutable holder of a text, an int colour value and a PillType, all fixed by the constructor.
 */
public class PillItem {

    private final String texto;
    private final int cor;
    private final PillType tipo;

    public PillItem(String texto, int color, PillType tipo) {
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

    public PillType getTipo() {
        return tipo;
    }
}
