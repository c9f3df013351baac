package br.com.midemex.model;

/**
 * A status code with its description, as the web services send them.
 */
public class Status {

	private int cdStatus;
	private String dsStatus;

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
