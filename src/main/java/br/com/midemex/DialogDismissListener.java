/*
 * When a dialog closes, makes arrivedButton clickable again on each RideDetailFragment page whose
 * chamadoId equals the prefCdChamadoAtual preference for the dialog's filialAtual. Nothing runs
 * unless the activity's detailFragment exists and is attached.
 */
package br.com.midemex;

import android.content.DialogInterface;

import app.ui2.CorridaDetTabDialog;
import app.ui2.RideDetailFragment;

public class DialogDismissListener implements DialogInterface.OnDismissListener
{
    public final MideMex activity;
    public DialogDismissListener(MideMex mideMex)
    {
        activity = mideMex;
    }
    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        if(activity.detailFragment != null && activity.detailFragment.isAdded())
        {
            CorridaDetTabDialog detailFragment = activity.detailFragment;
            String prefCdCorridaAtual = detailFragment.preferencesHelper.getPreference(detailFragment.filialAtual, "prefCdChamadoAtual", "");

            for(int i = 0; i < detailFragment.pagerAdapter.fragments.size(); i++)
            {
                // The cast expects every page of the pager to be a RideDetailFragment; any other
                // type throws ClassCastException.
                RideDetailFragment fragmento = (RideDetailFragment) (detailFragment.pagerAdapter.getFragment(i));
                if(fragmento.chamadoId != null && fragmento.chamadoId.equals(prefCdCorridaAtual))
                    fragmento.arrivedButton.setClickable(true);
            }
        }
    }
}
