/*
 * Handles a click on one of two dialogs, chosen by which constructor built the listener. In mode 0
 * it reads the checked driver-type radio button and stores the matching TipoCondutor id as a
 * preference. It then shows a cancellable progress dialog and starts a ServerPostTask that posts
 * the user id and the chosen station's establishment code. In mode 1 it fills the "{0}" slot of a
 * server-supplied message with the text the user typed, passes the result and the stored restrUN
 * value to sendStatus, and closes the dialog. The fields target, extra and position hold different
 * things per mode, so the casts in onClick rely on mode.
 */
package br.com.midemex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import br.com.midemex.Enums.TipoCondutor;
import br.com.midemex.model.RadioTaxi;

/**
 * Mode 0 submits a candidature to the selected station. Mode 1 fills the message template and
 * passes it to actionController.sendStatus.
 */
public final class CandidaturaClickListener implements View.OnClickListener {
    /**
     * Set to 0 by the activity constructor and 1 by the controller constructor; onClick treats any
     * value other than 0 as mode 1.
     */
    public final int mode;

    /**
     * Mode 0 holds the activity here and its RadioGroup in extra; mode 1 holds the
     * RideActionController here and the message template in extra.
     */
    public final Object target;
    public final Object extra;

    public final Dialog dialog;
    /**
     * Mode 0 uses it as an index into the activity's stationList; mode 1 passes it as the first
     * argument of sendStatus.
     */
    public final int position;

    public CandidaturaClickListener(CandidatarRadioActivity activity, RadioGroup tipoCnd, Dialog dialog, int position) {
        this.mode = 0;
        this.target = activity;
        this.extra = tipoCnd;
        this.dialog = dialog;
        this.position = position;
    }

    public CandidaturaClickListener(com.google.android.gms.cloudmessaging.RideActionController actionController, Dialog dialog, String msgCandidaturaDadosServidor,
                             int restrUN) {
        this.mode = 1;
        this.target = actionController;
        this.dialog = dialog;
        this.extra = msgCandidaturaDadosServidor;
        this.position = restrUN;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                CandidatarRadioActivity screen = (CandidatarRadioActivity) target;
                RadioGroup tipoCnd = (RadioGroup) extra;
                Dialog dialog = this.dialog;
                int id = tipoCnd.getCheckedRadioButtonId();
                // -1 means no button is checked, so the click does nothing and the dialog stays
                // open.
                if (id != -1) {
                    // Matches on the checked button's resource entry name, so renaming those ids
                    // in the layout changes the outcome; an unknown name leaves valor at -1 and
                    // nothing happens.
                    String vlOpcao = screen.getResources().getResourceEntryName(id);
                    int valor = -1;
                    if (vlOpcao.equals("rbMotorista")) {
                        valor = TipoCondutor.SEGUNDO_MOTORISTA.getId();
                    } else if (vlOpcao.equals("rbProprietario") || vlOpcao.equals("rbAmbos")) {
                        valor = TipoCondutor.PROPRIETARIO.getId();
                    }

                    if (valor != -1) {
                        screen.preferencesHelper.setPreference("cdTipoCondutor", valor);
                        dialog.dismiss();

                        String prnCandidatarAoRadio = "https://api.example/WsApp/WsTerminal.asmx/CandidatarEmEstabelecimento";
                        RadioTaxi item = (RadioTaxi) screen.stationList.get(position);
                        String titulo = screen.getResources().getString(R.string.processando);
                        String mens = screen.getResources().getString(R.string.enviandoserver);
                        CandidatarRadioActivity activity = screen.self;
                        // Indeterminate and cancellable; cancelling runs a CancelListener in mode
                        // 0.
                        screen.progressDialog = ProgressDialog.show(activity, titulo, mens, true, true, new CancelListener(0));

                        // Arguments in order: endpoint, user id, and the selected station's
                        // establishment code as a decimal string.
                        new ServerPostTask(screen, 0).execute(new String[]{prnCandidatarAoRadio, screen.userId, Integer.toString(item.getCdPessoaEstabelecimento())});
                    }
                }
                break;
            }
            default: { // case 1
                com.google.android.gms.cloudmessaging.RideActionController actionController = (com.google.android.gms.cloudmessaging.RideActionController) target;
                Dialog dialog = this.dialog;
                String msgSendCandidatura = (String) extra;
                EditText edittext = (EditText) dialog.findViewById(R.id.edtMensgemCandidatura);
                String txtNovaMensagem = edittext.getText().toString();
                // Empty input removes ", {0}" together with its comma, e.g. "Aceito, {0}" becomes
                // "Aceito". Otherwise the slot takes the typed text, e.g. "Aceito, atraso". A
                // template with "{0}" but no preceding ", " keeps the placeholder when the input
                // is empty.
                if (txtNovaMensagem.equals("")) {
                    msgSendCandidatura = msgSendCandidatura.replace(", {0}", "");
                } else {
                    msgSendCandidatura = msgSendCandidatura.replace("{0}", txtNovaMensagem);
                }
                actionController.sendStatus(position, msgSendCandidatura);
                dialog.dismiss();
            }
        }
    }
}
