/*
 * A single dialog click listener whose action code, fixed at construction, picks one of nine
 * reactions on a MideMex screen: showing the synced-base dialog, logging out with or without IMEI,
 * opening location, security or app-details settings, opening registration, logging out, clearing
 * the channel-limit state, setting the finishing flag, or resetting branch state and moving to
 * DashboardFrotaActivity. The which argument is ignored and every branch returns right after
 * acting. Codes 4, 5 and the default first send code 12 to every branch for a logged-in user.
 */
package br.com.midemex;

import app.device.DeviceSecurity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Objects;

public final class MideMexDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MideMex mideMex;

    public MideMexDialogListener(MideMex mideMex, int action) {
        this.action = action;
        this.mideMex = mideMex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
            {
                int i = MideMex.defaultMode;
                mideMex.showSyncedBaseDialog();
                return;
            
            }
            case 1:
            {
                MideMex mideMex = this.mideMex;
                // The logout path depends on the stored flag saying whether the login used the
                // IMEI.
                if(mideMex.preferencesHelper.getStLogouComImei()) {
                    mideMex.logout();
                }
                else {
                    mideMex.logoutWithoutImei();
                }
                return;
            
            }
            case 2:
            {
                int i = MideMex.defaultMode;
                mideMex.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return;
            
            }
            case 3:
            {
                int i = MideMex.defaultMode;
                MideMex mideMex = this.mideMex;
                Objects.requireNonNull(mideMex);
                DeviceSecurity.openSettings(mideMex);
                return;
            
            }
            case 4:
            {
                MideMex mideMex = this.mideMex;
                if(mideMex.preferencesHelper.getUsuarioLogado()) {
                    // Logged-in users first have code 12 sent for every branch; registration then
                    // opens either way with an empty email and origin "1".
                    mideMex.sendFilialMessages(12, "", "", mideMex.filialProvider.getFiliais());
                }
                Intent intent = new Intent(mideMex, RegistrarActivity.class);
                intent.putExtra("email", "");
                intent.putExtra("origem", "1");
                mideMex.startActivity(intent);
                return;
            
            }
            case 5:
            {
                MideMex mideMex = this.mideMex;
                if(mideMex.preferencesHelper.getUsuarioLogado()) {
                    mideMex.sendFilialMessages(12, "", "", mideMex.filialProvider.getFiliais());
                }
                // Unlike the default branch, logout here runs whether or not a user was logged in.
                mideMex.logout();
                return;
            
            }
            case 6:
            {
                MideMex mideMex = this.mideMex;
                int i = MideMex.defaultMode;
                Objects.requireNonNull(mideMex);
                // Both the static flag and its stored preference are cleared so the limit state
                // starts over; a failure editing preferences is swallowed so the settings screen
                // still opens.
                dialog.dismiss();
                br.com.midemex.util.NotificationHelper.channelLimitReached = false;
                try {
                    PreferenceManager.getDefaultSharedPreferences(mideMex.getApplicationContext())
                            .edit()
                            .remove("pref_limite_canais_excedido")
                            .apply();
                } catch (Exception ignored) {}
                try {
                    Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    appSettingsIntent.setData(android.net.Uri.parse("package:" + mideMex.getPackageName()));
                    // NEW_TASK lets the app-details screen start as its own task; a failure to
                    // open it is only logged.
                    appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mideMex.startActivity(appSettingsIntent);
                } catch (Exception ex) {
                    Log.e("NotificationUtils", "Erro ao abrir detalhes do app: " + ex.getMessage());
                }
                return;
            
            }
            case 7:
            {
                // Only the flag is set and the dialog closed; nothing else on the screen changes
                // here.
                this.mideMex.finishingFlag = true;
                dialog.dismiss();
                return;
            
            }
            default:
            {
                MideMex mideMex = this.mideMex;
                // A logged-out user gets runActionForFilial(12) instead of the per-branch
                // messages.
                if(mideMex.preferencesHelper.getUsuarioLogado()) {
                    mideMex.sendFilialMessages(12, "", "", mideMex.filialProvider.getFiliais());
                }
                else {
                    mideMex.runActionForFilial(12);
                }
                // Preferences are reset and branch login status cleared before the remote
                // Finalizar call; only RemoteException is caught, and finally opens
                // DashboardFrotaActivity and finishes this screen whether or not the call
                // succeeded.
                try {
                    mideMex.preferencesHelper.setPreference("prefIgnorarDashboardFrota", "false");
                    mideMex.preferencesHelper.setPreference("recursoCandidaturas", "");
                    mideMex.preferencesHelper.setPreference("recursoTodasCandidaturas", "");
                    mideMex.preferencesHelper.apagarFiliaisRadiosSincronizadas();
                    mideMex.filialProvider.resetLoginStatus();
                    mideMex.connectionService.Finalizar();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    Intent intento = new Intent(mideMex, DashboardFrotaActivity.class);
                    mideMex.startActivity(intento);
                    mideMex.finish();
                }
                return;
            }
        }
    }
}
