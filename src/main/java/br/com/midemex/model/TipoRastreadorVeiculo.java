/*
 * Holds a tracker type's integer code and its description, read through getters. The nested
 * builder stores values from chained setters and copies them into a new object on each build; the
 * class itself has no setters, so the builder is the only way to fill it.
 */
package br.com.midemex.model;

public class TipoRastreadorVeiculo {
	
	private int cdTipoRastreadorVeiculo;
	private String dsTipoRastreadorVeiculo;
	

	public int getCdTipoRastreadorVeiculo() {
		return cdTipoRastreadorVeiculo;
	}


	public String getDsTipoRastreadorVeiculo() {
		return dsTipoRastreadorVeiculo;
	}
	
	public static class TipoRastreadorVeiculoBuilder {
		
		private int cdTipoRastreadorVeiculo;
		private String dsTipoRastreadorVeiculo;
		
		public static TipoRastreadorVeiculoBuilder builder() {
			
			return new TipoRastreadorVeiculoBuilder();
		}
		
		/**
		 * Unset values carry over as 0 and null; calling build twice gives two separate objects
		 * with equal fields.
		 */
		public TipoRastreadorVeiculo build() {
			TipoRastreadorVeiculo tipoRastreadorVeiculo = new TipoRastreadorVeiculo();
			
			tipoRastreadorVeiculo.cdTipoRastreadorVeiculo = this.cdTipoRastreadorVeiculo;
			tipoRastreadorVeiculo.dsTipoRastreadorVeiculo = this.dsTipoRastreadorVeiculo;
			
			return tipoRastreadorVeiculo;
		}
		public TipoRastreadorVeiculoBuilder setCdTipoRastreadorVeiculo(int cdTipoRastreadorVeiculo) {
			this.cdTipoRastreadorVeiculo = cdTipoRastreadorVeiculo;
			return this;
		}
		public TipoRastreadorVeiculoBuilder setDsTipoRastreadorVeiculo(String dsTipoRastreadorVeiculo) {
			this.dsTipoRastreadorVeiculo = dsTipoRastreadorVeiculo;
			return this;
		}
	}
}
