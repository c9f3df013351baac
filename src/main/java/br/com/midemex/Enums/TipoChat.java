/*
 * Two chat kinds, each keyed by a short text code.
 */
package br.com.midemex.Enums;

public enum TipoChat {
    PASSAGEIRO("pass"),
    BASE("base");

    private final String valor;

    TipoChat(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }

    /**
     * Case is ignored, so "BASE" or "Base" finds BASE. An unknown code, or null, returns null.
     */
    public static TipoChat fromValor(String valor) {
        for (TipoChat tipo : values()) {
            if (tipo.getValor().equalsIgnoreCase(valor)) {
                return tipo;
            }
        }
        return null;
    }
}
