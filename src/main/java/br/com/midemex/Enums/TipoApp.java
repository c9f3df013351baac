/*
 * Three app kinds with fixed integer ids 4, 5 and 6.
 */
package br.com.midemex.Enums;

public enum TipoApp {
    MOTORISTA(4),
    FROTA(5),
    LITE(6);

    int id;

    TipoApp(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
