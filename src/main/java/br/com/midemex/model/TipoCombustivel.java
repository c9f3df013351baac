/*
 * Holds a fuel type's code and description, both strings, read through getters. The nested builder
 * gathers values with chained setters, and build copies them into a new object, so one builder can
 * produce several independent instances.
 */
package br.com.midemex.model;

public class TipoCombustivel {

	private String cdTipoCombustivel, dsTipoCombustivel;

	public String getCdTipoCombustivel() {
		return cdTipoCombustivel;
	}

	public String getDsTipoCombustivel() {
		return dsTipoCombustivel;
	}
	
	public static class TipoCombustivelBuilder {
		
		private String cdTipoCombustivel;
		private String dsTipoCombustivel;
		
		public static TipoCombustivelBuilder builder() {
			
			return new TipoCombustivelBuilder();
		}
		/**
		 * Fields never set are copied as null.
		 */
		public TipoCombustivel build() {
			TipoCombustivel tipoCombustivel = new TipoCombustivel();
			
			tipoCombustivel.cdTipoCombustivel = this.cdTipoCombustivel;
			tipoCombustivel.dsTipoCombustivel = this.dsTipoCombustivel;
			
			return tipoCombustivel;
		}
		public TipoCombustivelBuilder setCdTipoCombustivel(String cdTipoCombustivel) {
			this.cdTipoCombustivel = cdTipoCombustivel;
			return this;
		}
		public TipoCombustivelBuilder setDsTipoCombustivel(String dsTipoCombustivel) {
			this.dsTipoCombustivel = dsTipoCombustivel;
			return this;
		}
	}
}
