/*
 * Handles the confirm button of message dialogs on two activities, with mode deciding both the
 * activity type and the action. Mode 0 passes index and the text unchanged to sendXmlAction on
 * MideMex and closes confirmDialog2. Every other mode reads the typed note from the dialog's
 * edtMensgemCandidatura field and fills the "{0}" slot of the template. It then starts navigation
 * with the result on MideMex for mode 1, or on PasQtrsEChamadosEmAbertoActivity for any other
 * value, and closes that activity's dialog.
 */
package br.com.midemex;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Mode 0 sends a MideMex action from confirmDialog2. Mode 1 fills the message template on
 * MideMex. Any other mode does the same on PasQtrsEChamadosEmAbertoActivity.
 */
public final class DialogButtonListener2 implements View.OnClickListener {
    public final int mode;
    /**
     * Cast in onClick to the class that matches mode, so a mismatched pair throws
     * ClassCastException on the click.
     */
    public final AppCompatActivity target;
    public final int index;
    public final String text;

    /**
     * This constructor fixes mode 0, so the activity must be a MideMex.
     */
    public DialogButtonListener2(int index, MideMex activity, String text) {
        this.mode = 0;
        this.target = activity;
        this.index = index;
        this.text = text;
    }

    public DialogButtonListener2(AppCompatActivity target, String text, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.text = text;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 1: { // MideMex
                MideMex mideMexAtividade = (MideMex) target;
                String msg = text;
                EditText edittext = (EditText) mideMexAtividade.confirmDialog.findViewById(R.id.edtMensgemCandidatura);
                // Shadows the text field; the template itself is carried in msg.
                String text = edittext.getText().toString();
                // An empty note drops ", {0}" with its comma, e.g. "Ok, {0}" becomes "Ok";
                // otherwise "{0}" takes the note.
                if (text.equals("")) {
                    msg = msg.replace(", {0}", "");
                } else {
                    msg = msg.replace("{0}", text);
                }
                mideMexAtividade.launchNavigation(index, msg);
                mideMexAtividade.confirmDialog.dismiss();
                break;
            }
            // Reached for every mode other than 0 and 1, even though it is written before case 0.
            default: { // PasQtrsEChamadosEmAbertoActivity
                PasQtrsEChamadosEmAbertoActivity chamadosAtividade = (PasQtrsEChamadosEmAbertoActivity) target;
                String msg = text;
                EditText txt = (EditText) chamadosAtividade.dialog.findViewById(R.id.edtMensgemCandidatura);
                String s = txt.getText().toString();
                if (s.equals("")) {
                    msg = msg.replace(", {0}", "");
                } else {
                    msg = msg.replace("{0}", s);
                }
                chamadosAtividade.startNavigation(index, msg);
                chamadosAtividade.dialog.dismiss();
                break;
            }
            case 0: { // MideMex
                MideMex activity = (MideMex) target;
                // Sends text as given, with no template fill and no field read.
                activity.sendXmlAction(index, text);
                activity.confirmDialog2.dismiss();
            }
        }
    }
}
