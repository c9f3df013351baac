/*
 * Routes a button click to ChamadoEmAbertoDialog by mode: 0 closes it, 1 clears its button state,
 * and any other mode clears the state and dismisses its alertDialog.
 */
package app.ui2;

import android.util.Log;
import android.view.View;

public final class ClickHandler
    implements android.view.View.OnClickListener
{
    public final int mode;
    public final ChamadoEmAbertoDialog owner;

    public ClickHandler(ChamadoEmAbertoDialog chamadoemabertodialog, int i)
    {
        mode = i;
        owner = chamadoemabertodialog;
    }

    @Override
    public final void onClick(View view)
    {
        switch (mode) {
        case 0:
            try
            {
                owner.safeClose();
            }
            catch (Throwable throwable)
            {
                Log.e("ChamadoEmAberto", String.valueOf(throwable.getMessage()), throwable);
            }
            return;

        case 1:
            try
            {
                owner.setButtonState("");
            }
            catch (Throwable throwable1)
            {
                Log.e("ChamadoEmAberto", String.valueOf(throwable1.getMessage()), throwable1);
            }
            return;

        // Unlike the other modes, this branch catches nothing. ItemClickHandler uses mode 2 as the
        // cancel button of the accept dialog.
        default:
            owner.setButtonState("");
            owner.alertDialog.dismiss();
            return;
        }
    }
}
