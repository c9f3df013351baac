/*
 * Reacts to choices in two dialogs, picked by which constructor built it. Mode 0 serves
 * ConsultaGeral's options menu: the tapped label is read as a number and either switches the
 * screen between list and loading views, saving the choice under cgTpModelo, or sets the
 * cgTpPAFiltro filter, or opens the PA picker. Mode 1 serves MainUiTask's registration prompt:
 * with the reading checkbox ticked it shows a progress dialog and starts a NetworkTask, otherwise
 * it shows a reminder toast and restarts the system through initSystem.
 */
package br.com.midemex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.Serializable;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object owner;
    /**
     * Holds the option labels (CharSequence[]) in mode 0 and a String used in the reminder toast
     * in mode 1; each branch casts it to match.
     */
    public final Serializable payload;
    /**
     * In mode 0, "1" selects the shorter option layout; in mode 1 it is sent as the fourth
     * NetworkTask parameter.
     */
    public final String actionType;

    public DialogChoiceListener(ConsultaGeral consultaGeral, CharSequence[] charSequenceArr, String actionType) {
        this.mode = 0;
        this.owner = consultaGeral;
        this.payload = charSequenceArr;
        this.actionType = actionType;
    }

    public DialogChoiceListener(MainUiTask mainUiTask, String actionType, String payload) {
        this.mode = 1;
        this.owner = mainUiTask;
        this.actionType = actionType;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (mode) {
            default: {
                MideMex mideMex = ((MainUiTask) owner).activity;
                // Registration proceeds only when the cb_reading checkbox in the message dialog is
                // ticked.
                if (((CheckBox) mideMex.messageDialog.findViewById(R.id.cb_reading)).isChecked()) {
                    String preference = mideMex.preferencesHelper2.getPreference(mideMex.userId, "prefCdPessoa", "");
                    mideMex.preferencesHelper2.getPreference(mideMex.userId, "prefDsSiglaFilial", "");
                    String sistemaDns = mideMex.preferencesHelper2.getPreference(mideMex.userId, "dsSistemaDNS", "");
                    mideMex.preferences.getString("dsDiretorioVirtual", "");
                    if (sistemaDns.length() < 9) {
                        mideMex.preferencesHelper2.getPreference(mideMex.userId, "prefDsServidorPrincipal", "");
                    }
                    String driverPrefix = mideMex.driverPrefix;
                    String title = mideMex.getResources().getString(R.string.midemex_dialogo);
                    String message = mideMex.getResources().getString(R.string.registrando);
                    CancelListener cancelListener = new CancelListener(12);
                    mideMex.progressDialog = ProgressDialog.show(mideMex.activityRef, title, message, true, true, cancelListener);
                    NetworkTask networkTask = new NetworkTask(mideMex, 2);
                    String userId = mideMex.userId;
                    String deviceCode = mideMex.deviceCode;
                    // Parameter order is an empty string, driverPrefix, userId, actionType, the
                    // stored prefCdPessoa value and deviceCode; the NetworkTask is built in mode
                    // 2.
                    networkTask.execute(new String[]{"", driverPrefix, userId, actionType, preference, deviceCode});
                    return;
                }
                // The reminder text is a format string filled with payload, which the mode 1
                // constructor supplies as a String.
                Toast.makeText(mideMex.activityRef, String.format(mideMex.getResources().getString(R.string.marque_caixa_registrar), (String) payload), Toast.LENGTH_SHORT).show();
                Log.d("MideMex", "initSys 4");
                mideMex.initSystem();
                return;
            }
            case 0: {
                // The value comes from the label text, not the position: with labels {"0","2"} and
                // i = 1, choice is 2. A non-numeric label throws NumberFormatException.
                int choice = Integer.parseInt(((CharSequence[]) payload)[i].toString());
                // With actionType "1" the menu has four values: 0 shows the list, 1 sets filter P,
                // 2 opens the PA picker, 3 sets filter T. Any other actionType adds 1 for the
                // loading model, shifting P, picker and T to 2, 3 and 4. Unmatched values do
                // nothing.
                boolean isFirstLayout = actionType.equals("1");
                ConsultaGeral consulta = (ConsultaGeral) owner;
                if (isFirstLayout) {
                    if (choice != 0) {
                        if (choice != 1) {
                            if (choice != 2) {
                                if (choice == 3) {
                                    consulta.prefHelper.setPreference(consulta.filialCode, "cgTpPAFiltro", "string", "T");
                                    // The filter is only saved here; the toast tells the user it
                                    // applies at the next update.
                                    Toast.makeText(consulta.context, consulta.getResources().getString(R.string.filtro_aplicado_proxima_atualizacao), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                return;
                            }
                            consulta.showPAPicker();
                            return;
                        }
                        consulta.prefHelper.setPreference(consulta.filialCode, "cgTpPAFiltro", "string", "P");
                        Toast.makeText(consulta.context, consulta.getResources().getString(R.string.filtro_aplicado_proxima_atualizacao), Toast.LENGTH_LONG).show();
                        return;
                    }
                    consulta.toggleButton.setVisibility(View.VISIBLE);
                    consulta.showList();
                    // Choosing the list saves cgTpModelo as 2, stored with type "int".
                    consulta.prefHelper.setPreference(consulta.filialCode, "cgTpModelo", "int", "2");
                    return;
                }
                if (choice != 0) {
                    if (choice != 1) {
                        if (choice != 2) {
                            if (choice != 3) {
                                if (choice == 4) {
                                    consulta.prefHelper.setPreference(consulta.filialCode, "cgTpPAFiltro", "string", "T");
                                    Toast.makeText(consulta.context, consulta.getResources().getString(R.string.filtro_aplicado_proxima_atualizacao), Toast.LENGTH_LONG).show();
                                    return;
                                }
                                return;
                            }
                            consulta.showPAPicker();
                            return;
                        }
                        consulta.prefHelper.setPreference(consulta.filialCode, "cgTpPAFiltro", "string", "P");
                        Toast.makeText(consulta.context, consulta.getResources().getString(R.string.filtro_aplicado_proxima_atualizacao), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Model 1 hides the list, bottom panel and both toggle buttons and shows the
                    // loading layout instead, then saves cgTpModelo as 1.
                    consulta.toggleButton.setVisibility(View.GONE);
                    consulta.listView.setVisibility(View.INVISIBLE);
                    consulta.bottomPanel.setVisibility(View.INVISIBLE);
                    consulta.listToggleButton.setVisibility(View.GONE);
                    consulta.loadingLayout.setVisibility(View.VISIBLE);
                    consulta.prefHelper.setPreference(consulta.filialCode, "cgTpModelo", "int", "1");
                    return;
                }
                consulta.toggleButton.setVisibility(View.VISIBLE);
                consulta.showList();
                consulta.prefHelper.setPreference(consulta.filialCode, "cgTpModelo", "int", "2");
                return;
            }
        }
    }
}
