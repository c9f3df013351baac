/*
 * Holds four values (an int, two Strings and a Status) that are readable through getters and
 * written only by the nested ChamadoAtividadeBuilder. Its chained setters collect the values, and
 * build copies them into a new instance.
 */
package br.com.midemex.model;

@SuppressWarnings("unused")
public class ChamadoAtividade {
    private int cdChamadoAtividade;
    private String dsObs;
    private String hrOperacao;
    /**
     * The builder passes the Status object along by reference, so the activity and whoever
     * supplied the Status share the same object.
     */
    private Status obStatus;

    public int getCdChamadoAtividade() {
        return cdChamadoAtividade;
    }

    public String getDsObs() {
        return dsObs;
    }

    public String getHrOperacao() {
        return hrOperacao;
    }

    public Status getObStatus() {
        return obStatus;
    }

    public static class ChamadoAtividadeBuilder {
        private int cdChamadoAtividade;
        private String dsObs;
        private String hrOperacao;
        private Status obStatus;

        public ChamadoAtividadeBuilder() {
        }

        public static ChamadoAtividadeBuilder builder() {
            return new ChamadoAtividadeBuilder();
        }

        /**
         * Each call yields a new ChamadoAtividade, and unset fields come through as 0 or null. For
         * example, a builder given only setDsObs("x") builds an activity with
         * getCdChamadoAtividade() == 0 and getHrOperacao() == null.
         */
        public ChamadoAtividade build() {
            ChamadoAtividade atividade = new ChamadoAtividade();
            atividade.cdChamadoAtividade = this.cdChamadoAtividade;
            atividade.hrOperacao = this.hrOperacao;
            atividade.obStatus = this.obStatus;
            atividade.dsObs = this.dsObs;
            return atividade;
        }

        public ChamadoAtividadeBuilder setCdChamadoAtividade(int cdChamadoAtividade) {
            this.cdChamadoAtividade = cdChamadoAtividade;
            return this;
        }

        public ChamadoAtividadeBuilder setDsObs(String dsObs) {
            this.dsObs = dsObs;
            return this;
        }

        public ChamadoAtividadeBuilder setHrOperacao(String hrOperacao) {
            this.hrOperacao = hrOperacao;
            return this;
        }

        public ChamadoAtividadeBuilder setObStatus(Status obStatus) {
            this.obStatus = obStatus;
            return this;
        }
    }
}
