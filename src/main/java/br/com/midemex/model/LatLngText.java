/*
 * Immutable holder pairing a text with latitude and longitude kept as strings; toString prints all
 * three as "texto = ..., lat = ..., lng = ...".
 */
package br.com.midemex.model;

public class LatLngText {

    private String texto;
    private String lat;
    private String lng;

    public LatLngText(String texto, String lat, String lng) {
        this.texto = texto;
        this.lat = lat;
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getTexto() {
        return texto;
    }

    @Override
    public String toString() {
        return "texto = " + texto + ", lat = " + lat + ", lng = " + lng;
    }

}
