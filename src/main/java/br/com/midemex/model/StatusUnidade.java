/*
 * Holds a unit status code with its color and description text, exposed only through getters.
 * Objects are made by the nested builder: chained setters record values, and build copies them
 * into a new StatusUnidade, so later setter calls never change an object already built.
 */
package br.com.midemex.model;

public class StatusUnidade {

	private int cdStatus;
	private String dsCor, dsStatus;
	
	public int getCdStatus() {
		return cdStatus;
	}
	public String getDsCor() {
		return dsCor;
	}
	public String getDsStatus() {
		return dsStatus;
	}
	
	public static class StatusUnidadeBuilder {
		
		private int cdStatus;
		private String dsCor , dsStatus;
		
		public static StatusUnidadeBuilder builder() {
			
			return new StatusUnidadeBuilder();
		}
		/**
		 * Each call returns a fresh object; a field never set stays 0 or null.
		 */
		public StatusUnidade build() {
			StatusUnidade statusUnidade = new StatusUnidade();
			
			statusUnidade.cdStatus = this.cdStatus;
			statusUnidade.dsCor = this.dsCor;
			statusUnidade.dsStatus = this.dsStatus;
			
			return statusUnidade;
		}
		public StatusUnidadeBuilder setCdStatus(int cdStatus) {
			this.cdStatus = cdStatus;
			return this;
		}
		public StatusUnidadeBuilder setDsCor(String dsCor) {
			this.dsCor = dsCor;
			return this;
		}
		public StatusUnidadeBuilder setDsStatus(String dsStatus) {
			this.dsStatus = dsStatus;
			return this;
		}
	}
}
