/*
 * Gathers a vehicle's plate, make, model, color, chassis, years, tank capacity, a Documento and
 * three type objects: fuel, tracker and vehicle. The class has no setters, so values come from
 * VeiculoBuilder, which stores them through chained setters and copies every field into a new
 * Veiculo on build. Year of manufacture and model year are kept as strings, while the exercise
 * year is an int.
 */
package br.com.midemex.model;

public class Veiculo {

	private Documento documento;
	private String dsCor, dsMarca, dsModelo, dsPlaca;
	/**
	 * Unlike most fields, this one has package access, so other classes in br.com.midemex.model
	 * can read or write it directly on a built object.
	 */
	int nrAnoExercicio;
	private String nrAnoFabricacao, nrAnoModelo, nrChassi;
	private TipoCombustivel tipoCombustivel;
	private TipoRastreadorVeiculo tipoRastreadorVeiculo;
	private TipoVeiculo tipoVeiculo;
	/**
	 * Package access, like nrAnoExercicio; defaults to 0.0f when the builder never sets it.
	 */
	float vlCapacidadeTanque;

	public Documento getDocumento() {
		return documento;
	}
	public String getDsCor() {
		return dsCor;
	}
	public String getDsMarca() {
		return dsMarca;
	}
	public String getDsModelo() {
		return dsModelo;
	}
	public String getDsPlaca() {
		return dsPlaca;
	}
	public int getNrAnoExercicio() {
		return nrAnoExercicio;
	}
	public String getNrAnoFabricacao() {
		return nrAnoFabricacao;
	}
	public String getNrAnoModelo() {
		return nrAnoModelo;
	}
	public String getNrChassi() {
		return nrChassi;
	}
	public TipoCombustivel getTipoCombustivel() {
		return tipoCombustivel;
	}
	public TipoRastreadorVeiculo getTipoRastreadorVeiculo() {
		return tipoRastreadorVeiculo;
	}
	public TipoVeiculo getTipoVeiculo() {
		return tipoVeiculo;
	}
	public float getVlCapacidadeTanque() {
		return vlCapacidadeTanque;
	}
	
	/**
	 * The builder can be reused: each build takes a snapshot of its current values, so setting a
	 * new plate after one build affects only later builds.
	 */
	public static class VeiculoBuilder {
		
		private Documento documento;
		private String dsCor, dsMarca, dsModelo, dsPlaca;
		int nrAnoExercicio;
		private String nrAnoFabricacao, nrAnoModelo, nrChassi;
		private TipoCombustivel tipoCombustivel;
		private TipoRastreadorVeiculo tipoRastreadorVeiculo;
		private TipoVeiculo tipoVeiculo;
		float vlCapacidadeTanque;

		public static VeiculoBuilder builder() {
			
			return new VeiculoBuilder();
		}
		
		/**
		 * Reference fields are assigned, not cloned, so vehicles built from the same builder share
		 * the same Documento and type objects. Anything left unset comes out null, 0 or 0.0f.
		 */
		public Veiculo build() {
			Veiculo veiculo = new Veiculo();
			
			veiculo.dsPlaca = this.dsPlaca;
			veiculo.nrAnoFabricacao = this.nrAnoFabricacao;
			veiculo.nrAnoModelo = this.nrAnoModelo;
			veiculo.dsModelo = this.dsModelo;
			veiculo.dsMarca = this.dsMarca;
			veiculo.nrChassi = this.nrChassi;
			veiculo.tipoVeiculo = this.tipoVeiculo;
			veiculo.tipoCombustivel = this.tipoCombustivel;
			veiculo.tipoRastreadorVeiculo = this.tipoRastreadorVeiculo;
			veiculo.dsCor = this.dsCor;
			veiculo.documento = this.documento;
			veiculo.nrAnoExercicio = this.nrAnoExercicio;
			veiculo.vlCapacidadeTanque = this.vlCapacidadeTanque;
			
			return veiculo;
		}

		/**
		 * Named without the nr prefix that the field and getter use; setCor likewise differs from
		 * getDsCor.
		 */
		public VeiculoBuilder setAnoExercicio(int nrAnoExercicio) {
			this.nrAnoExercicio = nrAnoExercicio;
			return this;
		}

		public VeiculoBuilder setCor(String dsCor) {
			this.dsCor = dsCor;
			return this;
		}

		public VeiculoBuilder setDocumento(Documento documento) {
			this.documento = documento;
			return this;
		}

		public VeiculoBuilder setDsMarca(String dsMarca) {
			this.dsMarca = dsMarca;
			return this;
		}

		public VeiculoBuilder setDsModelo(String dsModelo) {
			this.dsModelo = dsModelo;
			return this;
		}

		public VeiculoBuilder setDsPlaca(String dsPlaca) {
			this.dsPlaca = dsPlaca;
			return this;
		}

		/**
		 * Takes a string, so any text is accepted without a numeric check.
		 */
		public VeiculoBuilder setNrAnoFabricacao(String nrAnoFabricacao) {
			this.nrAnoFabricacao = nrAnoFabricacao;
			return this;
		}

		public VeiculoBuilder setNrAnoModelo(String nrAnoModelo) {
			this.nrAnoModelo = nrAnoModelo;
			return this;
		}

		public VeiculoBuilder setNrChassi(String nrChassi) {
			this.nrChassi = nrChassi;
			return this;
		}

		public VeiculoBuilder setTipoCombustivel(TipoCombustivel tipoCombustivel) {
			this.tipoCombustivel = tipoCombustivel;
			return this;
		}

		public VeiculoBuilder setTipoRastreadorVeiculo(TipoRastreadorVeiculo tipoRastreadorVeiculo) {
			this.tipoRastreadorVeiculo = tipoRastreadorVeiculo;
			return this;
		}

		public VeiculoBuilder setTipoVeiculo(TipoVeiculo tipoVeiculo) {
			this.tipoVeiculo = tipoVeiculo;
			return this;
		}

		public VeiculoBuilder setVlCapacidadeTanque(float vlCapacidadeTanque) {
			this.vlCapacidadeTanque = vlCapacidadeTanque;
			return this;
		}
	}
}
