/*
 * Holds the data of one PA: codes cdArea and cdPA, description dsPA, a GeoPoint nrLatLng, and two
 * PointInPolygonChecker objects, polygon and polygonSaida, with the Boolean flags stPolEntrada and
 * stPolSaida. It has no logic of its own. Callers fill it through setters and read the same
 * references back through getters, and any field never set stays null.
 */
package br.com.midemex;

import br.com.midemex.util.GeoPoint;
import br.com.midemex.util.PointInPolygonChecker;

// Classe utilizada para armazenar dados dos polígonos dos PAs.
public class BOPAPoligono
{
    private String cdArea;
    private String cdPA;
    private String dsPA;
    /**
     * Boxed Boolean, so it is null until set; using it in a condition before setStPolEntrada or
     * setStPolSaida throws NullPointerException on unboxing.
     */
    private Boolean stPolEntrada;
    private Boolean stPolSaida;
    private PointInPolygonChecker polygon;
    private PointInPolygonChecker polygonSaida;
    private GeoPoint nrLatLng;

    public String getCdArea()
    {
        return cdArea;
    }

    public String getCdPA()
    {
        return cdPA;
    }

    public String getDsPA()
    {
        return dsPA;
    }

    public GeoPoint getNrLatLng()
    {
        return nrLatLng;
    }

    public PointInPolygonChecker getPolygon()
    {
        return polygon;
    }

    public PointInPolygonChecker getPolygonSaida()
    {
        return polygonSaida;
    }

    public Boolean getStPolEntrada()
    {
        return stPolEntrada;
    }

    public Boolean getStPolSaida()
    {
        return stPolSaida;
    }

    public void setCdArea(String cdArea)
    {
        this.cdArea = cdArea;
    }

    public void setCdPA(String cdPA)
    {
        this.cdPA = cdPA;
    }

    public void setDsPA(String dsPA)
    {
        this.dsPA = dsPA;
    }

    public void setNrLatLng(GeoPoint nrLatLng)
    {
        this.nrLatLng = nrLatLng;
    }

    public void setPolygon(PointInPolygonChecker polygon)
    {
        this.polygon = polygon;
    }

    public void setPolygonSaida(PointInPolygonChecker polygonSaida)
    {
        this.polygonSaida = polygonSaida;
    }

    public void setStPolEntrada(Boolean stPolEntrada)
    {
        this.stPolEntrada = stPolEntrada;
    }

    public void setStPolSaida(Boolean stPolSaida)
    {
        this.stPolSaida = stPolSaida;
    }
}
