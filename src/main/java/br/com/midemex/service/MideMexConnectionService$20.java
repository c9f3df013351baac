package br.com.midemex.service;

import reporting.ErrorReporter;

class MideMexConnectionService$20 implements Runnable {
    final MideMexConnectionService this$0;

    public MideMexConnectionService$20(
            final MideMexConnectionService this$0
    ) {
        this.this$0 = this$0;
    }

    private void postDisconnectIfNeeded() {
        try {
            if (this.this$0._nrConfirmaCon > 0) {
                this.this$0.mHandler.post(this$0.doDesconecta);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        String intervaloConfirmacaoConexao = "0";
        try {
            intervaloConfirmacaoConexao = this$0.prefs.getString("prefCdFilialAtual", "0");

            //Envio a confirmação
            this.this$0._nrConfirmaCon += 1;
            this.this$0.mHandler.post(this$0.doEnviaConfirmaConexao);

            //Agendo a automação que desconecta o usuário quando este não consegue se comunicar com o servidor
            //(ir para o runnable doDesconecta)
            this.this$0.mHandler.postDelayed(
                    new Runnable() {
                        public void run() {
                            postDisconnectIfNeeded();
                        }
                    },
                    40000
            );

        } catch (Exception e) {
            ErrorReporter.getInstance().reportException(e);
        } finally {
            int confirmationInterval = Integer.parseInt(
                    this.this$0.prefsHelperDB.getPreference(
                            intervaloConfirmacaoConexao,
                            "prefNrIntervaloConfirmaConexao",
                            "30"
                    )
            );
            this.this$0.mHandler.postDelayed(this$0.doConfirmaConexao, confirmationInterval);
        }
    }
}
