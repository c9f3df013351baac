/*
 * Dispatches list-item clicks to one of four screens chosen by mode, casting the stored listener
 * to that screen's type. Mode 0 opens an accept confirmation for a pending call. Mode 1 starts a
 * sync for a chosen radio entry. Mode 2 broadcasts a profile link for a queue row, and any other
 * mode broadcasts a request to show a call from history. The listener passed in must match the
 * mode, or the cast throws ClassCastException.
 */
package app.ui2;

import app.device.SimpleDialogFactory;
import app.calls.ChamadoListFragment;
import app.calls.QueueFragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.midemex.AppHelpers;
import br.com.midemex.DialogCancelListener;
import br.com.midemex.MideMex;
import br.com.midemex.MideMexCallbacks;
import br.com.midemex.R;
import br.com.midemex.util.TimedValue;
import br.com.midemex.util.TimedValueCache;
import br.com.midemex.util.XmlUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import br.com.midemex.util.SincronizarRadio;

public final class ItemClickHandler implements AdapterView.OnItemClickListener
{
    /**
     * Selects the branch in onItemClick; the listener must be the screen type that branch casts
     * to.
     */
    public final int mode;
    public final android.view.View.OnCreateContextMenuListener listener;

    public ItemClickHandler(android.view.View.OnCreateContextMenuListener listener, int mode)
    {
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id)
    {
        switch (mode) {
        case 0:
        {
            ChamadoEmAbertoDialog chamadoemabertodialog = (ChamadoEmAbertoDialog)listener;
            // selectedPosition holds the selected row index here, and the four parallel lists below
            // are read at that same index.
            chamadoemabertodialog.selectedPosition = position;
            chamadoemabertodialog.setButtonState("Parar");
            String name = (String)chamadoemabertodialog.chamadoNames.get(chamadoemabertodialog.selectedPosition);
            String chamadoId = (String)chamadoemabertodialog.chamadoIds.get(chamadoemabertodialog.selectedPosition);
            String phone = (String)chamadoemabertodialog.chamadoPhones.get(chamadoemabertodialog.selectedPosition);
            String route = (String)chamadoemabertodialog.chamadoRoutes.get(chamadoemabertodialog.selectedPosition);
            String countryCode = chamadoemabertodialog.prefsHelper.getPreference(chamadoemabertodialog.branchCode, "prefCdPais", "");
            String message = String.format(chamadoemabertodialog.getContext().getString(R.string.confirma_aceite_chamado), name);
            String progMessage = String.format(chamadoemabertodialog.getContext().getResources().getString(R.string.confirma_aceite_chamado_programado), name);
            // For country code "351", both texts are replaced by a fixed phrase instead of the
            // resource strings.
            if (countryCode.equals("351"))
            {
                message = AppHelpers.concat("Confirma a candidatura para:\n", name);
                progMessage = AppHelpers.concat("Confirma a candidatura para:\n", name);
            }
            // progMessage is the text that gets shown, so non-PROG calls fall back to the plain
            // confirmation text.
            if (!chamadoemabertodialog.callType.equals("PROG"))
            {
                progMessage = message;
            }
            ClickHandler cancelHandler = new ClickHandler(chamadoemabertodialog, 2);
            CancelTicketListener confirmListener = new CancelTicketListener(chamadoemabertodialog, phone, route, chamadoId);
            Dialog dialog = chamadoemabertodialog.alertDialog;
            // A previous dialog that is still visible is dismissed before the field is
            // overwritten, so it is not left on screen without a reference.
            if (dialog != null && dialog.isShowing())
            {
                chamadoemabertodialog.alertDialog.dismiss();
            }
            chamadoemabertodialog.alertDialog = SimpleDialogFactory.createTextDialog(chamadoemabertodialog.getContext(), progMessage, confirmListener, cancelHandler);
            chamadoemabertodialog.alertDialog.setTitle(chamadoemabertodialog.getContext().getString(R.string.atencao));
            chamadoemabertodialog.alertDialog.show();
            return;
        }

        case 1:
        {
            AvailableRidesFragment searchlistdialog = (AvailableRidesFragment)listener;
            String selected = (String)parent.getItemAtPosition(position);
            // Each item is read as parts joined by "_". For "A_B_C", C is matched against the
            // tapped text, and A and B go to the sync call.
            for (String item : (ArrayList<String>)searchlistdialog.items)
            {
                String[] parts = item.split("_");
                if (!parts[2].equals(selected))
                {
                    continue;
                }
                String firstPart = parts[0];
                String secondPart = parts[1];
                MideMex mideMex = searchlistdialog.listener.digital;
                mideMex.progressDialog = ProgressDialog.show(mideMex.activityRef, mideMex.getResources().getString(R.string.sincronizacao), mideMex.getResources().getString(R.string.sincronizando_com_base), true, true, new DialogCancelListener(0));
                mideMex.confirmDialog.dismiss();
                // cdSinc for branch B defaults to "1", which gives false; only stored values above
                // 1 give true.
                boolean flag1 = Integer.parseInt(mideMex.preferencesHelper2.getPreference(secondPart, "cdSinc", "1")) > 1;
                SharedPreferences preferences = mideMex.preferences;
                MideMex instance = mideMex.instance;
                (new SincronizarRadio(instance, preferences)).getListaSincronizacao(flag1, firstPart, secondPart, XmlUtils.getDeviceId(instance), new MideMexCallbacks(mideMex));
                searchlistdialog.dismiss();
                // Only the first matching item starts a sync.
                break;
            }
            return;
        }

        case 2:
        {
            QueueFragment queuefragment = (QueueFragment)listener;
            int visibility = 0;
            try
            {
                visibility = Integer.parseInt(queuefragment.filialPrefs.getPreference(queuefragment.filialId, "prefPDAVisuQTRDadoMoto", "0"));
            }
            catch (Exception exception)
            {
                // an unreadable preference keeps the default of 0
            }
            // A profile link is sent only when items are not hidden and the preference reads 0.
            // Otherwise a toast says the profile is not available.
            if (!queuefragment.hideItems && visibility == 0)
            {
                String taxi = ((String)((HashMap)queuefragment.listItems.get(position)).get("dsTaxi")).trim();
                String pessoa = ((String)((HashMap)queuefragment.listItems.get(position)).get("cdPessoa")).trim();
                // Rows with a blank taxi or person code do nothing.
                if (!taxi.isEmpty() && !pessoa.isEmpty())
                {
                    String filial = queuefragment.filialId;
                    // A person code like "123;7" yields person 123 and branch 7, in place of the
                    // fragment's own branch.
                    if (pessoa.contains(";"))
                    {
                        String[] parts = pessoa.split(";");
                        pessoa = parts[0];
                        filial = parts[1];
                    }
                    String url = "https://portal.example/MotoPWA/#/perfil-simples?cdFilial=" + filial + "&cdPessoa=" + pessoa;
                    Date date = new Date();
                    String timestamp = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date);
                    String dataId = UUID.randomUUID().toString();
                    TimedValueCache cache = TimedValueCache.INSTANCE;
                    // The & in the URL is escaped because it sits inside XML text.
                    String message = "<msg><st>186</st><dt>" + timestamp + "</dt><c>" + url.replace("&", "&amp;") + "</c></msg>";
                    // The message is stored in the shared cache under a random id. Only that id
                    // and the action name go out in the broadcast, for the receiver to look up.
                    cache.store(new TimedValue(dataId, message));
                    Intent intent = new Intent("br.com.midemex.CALL_ACTION");
                    intent.putExtra("dataId", dataId);
                    intent.putExtra("action", "xml");
                    LocalBroadcastManager.getInstance(queuefragment.context).sendBroadcast(intent);
                }
            } else
            {
                Toast.makeText(queuefragment.context, queuefragment.getResources().getString(R.string.perfil_unidade_nao_disponivel), Toast.LENGTH_LONG).show();
            }
            return;
        }

        default:
        {
            ChamadoListFragment chamadolistfragment = (ChamadoListFragment)listener;
            // the first row has no entry in chamadoIds
            if (position > 0)
            {
                ArrayList list = chamadolistfragment.chamadosList;
                int index = position - 1;
                // An entry "55|3" sends cdChamado 55 and cdStatus 3.
                String s = ((String)list.get(index)).split("\\|")[0];
                String cdStatus = ((String)list.get(index)).split("\\|")[1];
                Intent intent = new Intent("br.com.midemex.MOSTRA_CHAMADO");
                intent.putExtra("cdChamado", s);
                intent.putExtra("cdStatus", cdStatus);
                intent.putExtra("origem", "historico");
                LocalBroadcastManager.getInstance(chamadolistfragment.requireContext().getApplicationContext()).sendBroadcast(intent);
            }
            return;
        }
        }
    }
}
