package br.com.midemex.model;

/**
 * A status code with its description, as the base sends them (cdStatus, dsStatus).
 */
public class Status {

    private final int cdStatus;
    private final String dsStatus;

    public Status(int cdStatus, String dsStatus) {
        this.cdStatus = cdStatus;
        this.dsStatus = dsStatus;
    }

    public int getCdStatus() {
        return cdStatus;
    }

    public String getDsStatus() {
        return dsStatus;
    }
}
