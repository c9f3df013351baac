/*
 * Shows the dsMsg text of each received broadcast in an alert with a title and a single OK button.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.midemex.DialogButtonListener;
import br.com.midemex.R;

public final class MessageReceiver extends BroadcastReceiver
{
    private final Context activity;

    public MessageReceiver(Context activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // The dialog is built on the context given at construction, while its strings come from
        // the broadcast's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(intent.getStringExtra("dsMsg")).setNeutralButton(context.getResources().getString(R.string.ok_alerta), new DialogButtonListener(21)).setTitle(context.getResources().getString(R.string.atencao));
        builder.show();
    }
}
