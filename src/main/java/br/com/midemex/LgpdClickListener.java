/*
 * Handles the two buttons of the terms screen on LgpdActivity. Kind 0 builds a confirmation dialog
 * with the string_negarTermos message. Any other kind returns result 507 with stAceitouTermoDeuso
 * set to true and closes the screen.
 */
package br.com.midemex;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class LgpdClickListener implements View.OnClickListener {
    public final int kind;
    public final LgpdActivity activity;

    public LgpdClickListener(LgpdActivity lgpdActivity, int kind) {
        this.kind = kind;
        this.activity = lgpdActivity;
    }

    @Override
    public final void onClick(View view) {
        LgpdActivity lgpdActivity = this.activity;
        switch (this.kind) {
            case 0:
                int dialogState = LgpdActivity.defaultState;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(lgpdActivity);
                String message = lgpdActivity.getResources().getString(R.string.string_negarTermos);
                alertDialogBuilder.setMessage(message);
                alertDialogBuilder.setPositiveButton(lgpdActivity.getResources().getText(R.string.string_aceitar), new LgpdDialogClickListener(lgpdActivity, 1));
                alertDialogBuilder.setNegativeButton(lgpdActivity.getResources().getText(R.string.string_negar), new LgpdDialogClickListener(lgpdActivity, 0));
                // The dialog is stored in delegate because LgpdDialogClickListener dismisses it
                // through that field. Its positive button (kind 1) ends the whole app there, while
                // the negative button (kind 0) only closes the dialog.
                lgpdActivity.delegate = alertDialogBuilder.create();
                lgpdActivity.delegate.show();
                return;
            default:
                int resultState = LgpdActivity.defaultState;
                Intent intent = new Intent();
                intent.putExtra("stAceitouTermoDeuso", true);
                // setResult must come before finish for the caller to receive code 507 and the
                // true extra.
                lgpdActivity.setResult(507, intent);
                lgpdActivity.finish();
                return;
        }
    }
}
