/*
 * Survey field kinds, each tied to an integer code from 0 to 11. fromValor maps a code back to its
 * constant.
 */
package br.com.midemex.Enums;

public enum EnqueteTipoCampo {
    ID(0),
    LABEL(1),
    BTN_OK(2),
    RADIO_GROUP(3),
    CHECKBOX(4),
    CAMPO_TEXTO(5),
    SIM_E_NAO(6),
    BTN_RESPONDER_FECHAR(7),
    ESCREVER_MSG(8),
    TIMER(9),
    WEBVIEW(10),
    TELEFONE(11);

    private final int valor;

    EnqueteTipoCampo(int valor) {
        this.valor = valor;
    }

    public int getValor() {
        return valor;
    }

    /**
     * Scans every constant in order. A code with no match, such as 12 or -1, returns null, so
     * callers must check for it.
     */
    public static EnqueteTipoCampo fromValor(int valor) {
        for (EnqueteTipoCampo tipo : values()) {
            if (tipo.getValor() == valor) {
                return tipo;
            }
        }
        return null;
    }
}
