/*
 * Holds a code, a description and a content string, read through getters. The nested builder
 * collects them with chained setters and copies them into a new TipoPdaFinal on build, so objects
 * already built keep their values when the builder changes later.
 */
package br.com.midemex.model;

public class TipoPdaFinal {

	private int cdTipoPDAFinal;
	private String dsConteudo, dsTipoPDAFinal;

	public int getCdTipoPDAFinal() {
		return cdTipoPDAFinal;
	}


	public String getDsConteudo() {
		return dsConteudo;
	}


	public String getDsTipoPDAFinal() {
		return dsTipoPDAFinal;
	}
	
	public static class TipoPdaFinalBuilder {
		
		/**
		 * These initial values match Java's defaults, so a build with no setter calls yields code
		 * 0 and two null strings.
		 */
		private int cdTipoPDAFinal = 0;
		private String dsConteudo = null, dsTipoPDAFinal = null;
		
		public static TipoPdaFinalBuilder builder() {
			
			return new TipoPdaFinalBuilder();
		}
		
		public TipoPdaFinal build() {
			TipoPdaFinal tipoPdaFinal = new TipoPdaFinal();
			
			tipoPdaFinal.cdTipoPDAFinal = this.cdTipoPDAFinal;
			tipoPdaFinal.dsTipoPDAFinal = this.dsTipoPDAFinal;
			tipoPdaFinal.dsConteudo = this.dsConteudo;
			
			return tipoPdaFinal;
		}
		public TipoPdaFinalBuilder setCdTipoPDAFinal(int cdTipoPDAFinal) {
			this.cdTipoPDAFinal = cdTipoPDAFinal;
			return this;
		}
		public TipoPdaFinalBuilder setDsConteudo(String dsConteudo) {
			this.dsConteudo = dsConteudo;
			return this;
		}
		public TipoPdaFinalBuilder setDsTipoPDAFinal(String dsTipoPDAFinal) {
			this.dsTipoPDAFinal = dsTipoPDAFinal;
			return this;
		}
	}
}
