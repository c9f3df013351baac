/*
 * Two roles with ids 6 and 1, declared out of id order.
 */
package br.com.midemex.Enums;

public enum TipoCondutor {

    SEGUNDO_MOTORISTA(6),
    PROPRIETARIO(1);

    int id;

    TipoCondutor(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
