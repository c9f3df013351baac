/*
 * Holds a vehicle type's integer code and description, filled through the nested builder, whose
 * build copies the stored values into a new TipoVeiculo.
 */
package br.com.midemex.model;

public class TipoVeiculo {

	
	private int cdTipoVeiculo;
	private String dsTipoVeiculo;
	
	public int getCdTipoVeiculo() {
		return cdTipoVeiculo;
	}
	public String getDsTipoVeiculo() {
		return dsTipoVeiculo;
	}
	
	public static class TipoVeiculoBuilder {
		
		private int cdTipoVeiculo;
		private String dsTipoVeiculo;
		
		public static TipoVeiculoBuilder builder() {
			
			return new TipoVeiculoBuilder();
		}
		/**
		 * A field never set comes out as 0 or null.
		 */
		public TipoVeiculo build() {
			TipoVeiculo tipoVeiculo = new TipoVeiculo();
			
			tipoVeiculo.cdTipoVeiculo = this.cdTipoVeiculo;
			tipoVeiculo.dsTipoVeiculo = this.dsTipoVeiculo;
			
			return tipoVeiculo;
		}
		public TipoVeiculoBuilder setCdTipoVeiculo(int cdTipoVeiculo) {
			this.cdTipoVeiculo = cdTipoVeiculo;
			return this;
		}
		public TipoVeiculoBuilder setDsTipoVeiculo(String dsTipoVeiculo) {
			this.dsTipoVeiculo = dsTipoVeiculo;
			return this;
		}
	}
}
