/*
 * Dialog key listener that, when the back key is released, asks the activity's connectionService
 * to run the action named focaMideMex. The mode is stored, but mode 0 and every other mode run the
 * same steps. onKey always returns false, so the key event is not consumed and the dialog still
 * applies its own back handling.
 */
package br.com.midemex;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.view.KeyEvent;

public class BackKeyListener implements DialogInterface.OnKeyListener
{
    public final int mode;
    public final MideMex activity;
    public BackKeyListener(MideMex mideMex, int mode)
    {
        this.mode = mode;
        activity = mideMex;
    }
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        switch(mode)
        {
            case 0:
                // 4 is KeyEvent.KEYCODE_BACK. onKey fires for both key down and key up, so only
                // key up calls the action.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    try
                    {
                        activity.connectionService.callAction("focaMideMex");
                    }
                    catch(RemoteException e)
                    {
                        // A failed remote call is only printed; the dialog keeps handling the key
                        // as usual.
                        e.printStackTrace();
                    }
                }
                break;
            default:
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    try
                    {
                        activity.connectionService.callAction("focaMideMex");
                    }
                    catch(RemoteException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
        }
        return false;
    }
}
