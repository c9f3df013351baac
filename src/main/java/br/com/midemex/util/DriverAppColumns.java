package br.com.midemex.util;

import br.com.midemex.Enums.TipoApp;

/**
 * The build type of this app (TipoApp ids: 4 MOTORISTA, 5 FROTA, 6 LITE), compared all over the
 * code to pick flows and screens.
 */
public final class DriverAppColumns {

    public static int driverType = TipoApp.MOTORISTA.getId();

    private DriverAppColumns() {
    }
}
