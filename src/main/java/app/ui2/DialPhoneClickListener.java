/*
 * Handles a tap on a phone number in the ride detail screen in one of two ways, chosen by mode.
 * Mode 0 starts a direct call to the first number, and any other mode copies that number to the
 * clipboard and shows a short confirmation toast.
 */
package app.ui2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import br.com.midemex.R;

public final class DialPhoneClickListener implements View.OnClickListener {
    /**
     * Selects the action in onClick: 0 places a call, any other value copies the number.
     */
    public final int mode;
    public final RideDetailFragment fragment;
    /**
     * Only element 0 is read, so an empty array throws ArrayIndexOutOfBoundsException on tap.
     */
    public final String[] telefonesArray;

    public DialPhoneClickListener(RideDetailFragment rideDetailFragment, String[] telefones, int mode) {
        this.mode = mode;
        this.fragment = rideDetailFragment;
        this.telefonesArray = telefones;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Context context;
        switch (this.mode) {
            case 0:
                RideDetailFragment rideDetailFragment = this.fragment;
                String str = this.telefonesArray[0];
                // Extras used by various vendors to pick the first SIM slot
                String[] slotExtras = new String[]{"extra_asus_dial_use_dualsim", "com.android.phone.extra.slot", "slot", "simslot", "sim_slot", "subscription", "Subscription", "phone", "com.android.phone.DialingMode", "simSlot", "slot_id", "simId", "simnum", "phone_type", "slotId", "slotIdx"};
                // ACTION_CALL dials at once rather than opening the dialer, and needs the
                // CALL_PHONE permission or startActivity throws a SecurityException.
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + str));
                intent.putExtra("com.android.phone.force.slot", true);
                for (String key : slotExtras) {
                    intent.putExtra(key, 0);
                }
                // Starts the call screen in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context = rideDetailFragment.hostActivity;
                context.startActivity(intent);
                return;
            default:
                RideDetailFragment rideDetailFragment2 = this.fragment;
                ((ClipboardManager) rideDetailFragment2.hostActivity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("telefone", this.telefonesArray[0]));
                Toast.makeText(rideDetailFragment2.hostActivity, R.string.telefone_copiado_detalhe, Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
