/*
 * Holds a FormaPagamento record with a numeric code and two descriptive strings, exposed only by
 * getters. Instances come from FormaPagamentoBuilder: builder() gives an empty builder, the
 * setters store values and return the builder for chaining, and build copies the three fields into
 * a new object.
 */
package br.com.midemex.model;

public class FormaPagamento {

    private int cdFormaPagamento;
    private String dsFormaPagamento;
    private String dsCodigoPagamento;

    public int getCdFormaPagamento() {
        return cdFormaPagamento;
    }

    public String getDsCodigoPagamento() {
        return dsCodigoPagamento;
    }

    public String getDsFormaPagamento() {
        return dsFormaPagamento;
    }

    public static class FormaPagamentoBuilder {
        private int cdFormaPagamento;
        private String dsFormaPagamento;
        private String dsCodigoPagamento;

        public static FormaPagamentoBuilder builder() {
            return new FormaPagamentoBuilder();
        }

        /**
         * Builds a new instance on every call; an unset cdFormaPagamento comes through as 0 and
         * unset strings as null.
         */
        public FormaPagamento build() {
            FormaPagamento pagamento = new FormaPagamento();
            pagamento.cdFormaPagamento = this.cdFormaPagamento;
            pagamento.dsCodigoPagamento = this.dsCodigoPagamento;
            pagamento.dsFormaPagamento = this.dsFormaPagamento;
            return pagamento;
        }

        /**
         * Setters only store the value and return this; no check is made on range or emptiness.
         */
        public FormaPagamentoBuilder setCdFormaPagamento(int cdFormaPagamento) {
            this.cdFormaPagamento = cdFormaPagamento;
            return this;
        }

        public FormaPagamentoBuilder setDsCodigoPagamento(String dsCodigoPagamento) {
            this.dsCodigoPagamento = dsCodigoPagamento;
            return this;
        }

        public FormaPagamentoBuilder setDsFormaPagamento(String dsFormaPagamento) {
            this.dsFormaPagamento = dsFormaPagamento;
            return this;
        }
    }
}
