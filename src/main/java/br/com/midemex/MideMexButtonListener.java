/*
 * Handles clicks from the main MideMex screen and its dialogs, choosing the work by an action code
 * fixed at construction, so one class serves many buttons. Most codes only dismiss one of the
 * screen's dialogs or close the app through handleAction("sair"). The other codes check input from
 * a dialog or field and then send a status message, start a background NetworkTask or launch an
 * external payment app. All state lives in fields of the MideMex instance, so the dialog a code
 * refers to must already exist when its button is clicked.
 */
package br.com.midemex;

import strings.StringUtils2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public final class MideMexButtonListener implements View.OnClickListener {
    public final int action;
    public final MideMex mideMex;

    public MideMexButtonListener(MideMex mideMex, int action) {
        this.action = action;
        this.mideMex = mideMex;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Several codes share behaviour: 2, 9 and 15 all exit; 4, 7 and 8 dismiss confirmDialog2;
        // 5, 16 and the default dismiss confirmDialog; 11 and 17 dismiss loginDialog.
        switch (this.action) {
            case 0:
                this.mideMex.showSyncedBaseDialog();
                return;
            case 1: {
                MideMex mideMex = this.mideMex;
                // The listener is posted to mainHandler rather than called directly, so it runs on
                // a later pass of that handler's message loop, after this click returns.
                mideMex.mainHandler.post(mideMex.clickListener10);
                return;
            }
            case 2:
                // handleAction can throw a checked exception; it is only printed, and the click
                // leaves no other trace.
                try {
                    this.mideMex.handleAction("sair");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 3: {
                MideMex mideMex = this.mideMex;
                // Toggles the navigation drawer on the START edge: an open drawer is closed, and a
                // closed one is opened.
                if (mideMex.drawerLayout.isDrawerOpen(android.view.Gravity.START)) {
                    mideMex.drawerLayout.closeDrawers();
                    return;
                } else {
                    mideMex.drawerLayout.openDrawer(android.view.Gravity.START);
                    return;
                }
            }
            case 4:
                this.mideMex.confirmDialog2.dismiss();
                return;
            case 5:
                this.mideMex.confirmDialog.dismiss();
                return;
            case 6: {
                MideMex mideMex = this.mideMex;
                // The alert text comes from confirmDialog; when it is empty the dialog stays open
                // and only a toast asks for a description, otherwise status "38" is sent with the
                // text and an empty third argument, and the dialog closes.
                String description = ((EditText) mideMex.confirmDialog.findViewById(R.id.edtTextoAlerta)).getText().toString();
                boolean equals = description.equals("");
                MideMex context = mideMex.activityRef;
                if (!equals) {
                    mideMex.sendStatusMessage("38", description, "");
                    Toast.makeText(context, mideMex.getResources().getString(R.string.header_alerta) + "!", Toast.LENGTH_SHORT).show();
                    mideMex.confirmDialog.dismiss();
                    return;
                }
                Toast.makeText(context, mideMex.getResources().getString(R.string.msg_descricao_obrigatoria) + "!", Toast.LENGTH_SHORT).show();
                return;
            }
            case 7:
                this.mideMex.confirmDialog2.dismiss();
                return;
            case 8:
                this.mideMex.confirmDialog2.dismiss();
                return;
            case 9:
                try {
                    this.mideMex.handleAction("sair");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 10: {
                MideMex mideMex = this.mideMex;
                String note = mideMex.noteField.getText().toString();
                // str is non-empty only when the note is empty, and then it holds a newline plus
                // the "write a note" message; in that case an error dialog is shown and nothing is
                // sent.
                String str = note.equals("") ? "\n" + mideMex.getResources().getString(R.string.escreva_uma_nota) : "";
                if (!str.equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mideMex.activity);
                    builder.setMessage(str);
                    builder.setNeutralButton(mideMex.getResources().getString(R.string.header_ok), new DialogButtonListener(4));
                    builder.setTitle(mideMex.getResources().getString(R.string.header_erro));
                    builder.show();
                    return;
                }
                // The user's initials are prefixed with the client code and a dot, e.g. cdClient
                // "12" and initials "AB" give "12.AB"; cdPessoa is looked up under the key of the
                // current branch read from prefCdFilialAtual.
                String siglaUsuario = StringUtils2.concat(mideMex.cdCliente, ".", mideMex.preferencesHelper2.getPreference(mideMex.userId, "prefDsSiglaUsuario", ""));
                String cdFilial = mideMex.preferences.getString("prefCdFilialAtual", "");
                String cdPessoa = mideMex.preferencesHelper2.getPreference(cdFilial, "prefCdPessoa", "");
                // The progress dialog is indeterminate and cancelable, and it appears before the
                // task starts; the task, in mode 3, receives the URL, branch, initials, person
                // code and note in that order.
                mideMex.progressDialog = ProgressDialog.show(mideMex.activityRef, mideMex.getResources().getString(R.string.header_confirmando), mideMex.getResources().getString(R.string.msg_wait), true, true);
                new NetworkTask(mideMex, 3).execute(new String[]{"https://portal.example/suporte/handler/interacao/Suporte.ashx", cdFilial, siglaUsuario, cdPessoa, note});
                return;
            }
            case 11:
                this.mideMex.loginDialog.dismiss();
                return;
            case 12: {
                MideMex mideMex = this.mideMex;
                // Converts Brazilian number format for parsing: "1.234,56" loses its dots to
                // become "1234,56" and then "1234.56"; this converted string, not the float, is
                // what goes out as the Amount extra.
                String amount = ((EditText) mideMex.alertDialog.findViewById(R.id.edtPagamentoValor)).getText().toString().replace(".", "").replace(",", ".");
                float f = 0.0f;
                try {
                    f = Float.parseFloat(amount);
                } catch (Exception ignored) {
                }
                MideMex context = mideMex.activityRef;
                // A value that cannot be parsed leaves f at 0, so it is rejected here the same way
                // as zero or a negative amount.
                if (f <= 0.0f) {
                    AppHelpers.showMideMexToast(mideMex, R.string.msg_valor_invalido, context, 1);
                    return;
                }
                String preference = mideMex.preferencesHelper2.getPreference(mideMex.userId, "cdTipoDispositivo", "1");
                // Device type "3" maps to paymentCombo and "2" to payment; any other value,
                // including the default "1", leaves it empty and shows the "app not found" toast.
                String paymentAction = preference.equals("3") ? "paymentCombo" : preference.equals("2") ? "payment" : "";
                if (!preference.equals("2")) {
                    preference.equals("3");
                }
                if (paymentAction.equals("")) {
                    AppHelpers.showMideMexToast(mideMex, R.string.nao_encontramos_a_app_mypos, context, 1);
                    return;
                }
                try {
                    // The explicit component sends the intent only to that package's
                    // SupportActivity; if it is not installed, ActivityNotFoundException gives the
                    // same toast, and alertDialog is dismissed only after a successful start.
                    Intent intent = new Intent("net.midemex.myposbluetooth");
                    intent.setComponent(new ComponentName("net.midemex.myposbluetooth", "net.midemex.myposbluetooth.SupportActivity"));
                    intent.putExtra("Action", paymentAction);
                    intent.putExtra("Amount", amount);
                    mideMex.activity.startActivity(intent);
                    mideMex.alertDialog.dismiss();
                    Toast.makeText(context, mideMex.getResources().getString(R.string.concluir_transacao), Toast.LENGTH_LONG).show();
                    return;
                } catch (ActivityNotFoundException ignored) {
                    AppHelpers.showMideMexToast(mideMex, R.string.nao_encontramos_a_app_mypos, context, 1);
                    return;
                }
            }
            case 13:
                this.mideMex.alertDialog.dismiss();
                return;
            case 14: {
                MideMex mideMex = this.mideMex;
                // The login and password entries are kept on MideMex in lastAddress and
                // currentTitle2 for the task below to use.
                mideMex.lastAddress = mideMex.loginField.getText().toString();
                mideMex.currentTitle2 = mideMex.passwordField.getText().toString();
                String error = "";
                if (mideMex.lastAddress.equals("")) {
                    error = "\n" + mideMex.getResources().getString(R.string.usuario_vazio);
                }
                // Both checks run before any dialog is shown, so a single error dialog can list an
                // empty user and an empty password together.
                if (mideMex.currentTitle2.equals("")) {
                    StringBuilder builder = StringUtils2.builderOf(error, "\n");
                    builder.append(mideMex.getResources().getString(R.string.senha_vazia));
                    error = builder.toString();
                }
                if (!error.equals("")) {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(mideMex.activity);
                    builder2.setMessage(error);
                    builder2.setNeutralButton(mideMex.getResources().getString(R.string.header_ok), new DialogButtonListener(5));
                    builder2.setTitle(mideMex.getResources().getString(R.string.header_erro));
                    builder2.show();
                    return;
                }
                // Here the task, in mode 0, starts before the progress dialog is shown; it
                // receives the URL, userId, login and password in that order.
                new NetworkTask(mideMex, 0).execute(new String[]{"https://portal.example/suporte/handler/interacao/Suporte.ashx", mideMex.userId, mideMex.lastAddress, mideMex.currentTitle2});
                mideMex.progressDialog = ProgressDialog.show(mideMex.activityRef, mideMex.getResources().getString(R.string.header_confirmando), mideMex.getResources().getString(R.string.msg_wait), true, true);
                return;
            }
            case 15:
                try {
                    this.mideMex.handleAction("sair");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 16:
                this.mideMex.confirmDialog.dismiss();
                return;
            case 17:
                this.mideMex.loginDialog.dismiss();
                return;
            default:
                this.mideMex.confirmDialog.dismiss();
                return;
        }
    }
}
