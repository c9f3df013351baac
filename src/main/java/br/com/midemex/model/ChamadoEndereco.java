/*
 * Pairs a float coordinate with an address string, optionally splitting a second name off that
 * string.
 */
package br.com.midemex.model;

public class ChamadoEndereco {

    private float lat;

    private float lng;
    private String endereco;

    public String getNomePA() {
        return nomePA;
    }

    private String nomePA;

    public ChamadoEndereco(String desc, float latChamadp, float lngChamado) {

        this.lat = latChamadp;
        this.lng = lngChamado;
        // "endereco|nomePA" carries an optional point name after the pipe
        if (desc.split("\\|").length > 1) {
            String[] strings = desc.split("\\|");
            this.endereco = strings[0];
            this.nomePA = strings[1];
        } else {
            this.endereco = desc;
        }

    }


    public String getEndereco() {
        return endereco;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }
}
