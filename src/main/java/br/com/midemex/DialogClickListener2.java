/*
 * Handles a tap on a dialog list item and routes it by kind. Kind 0 picks an attachment source for
 * DocumentCaptureActivity, and kind 1 maps a menu value to an action code for MideMex. Kind 2
 * sends a ride note through RideDetailFragment, and kind 3 changes the view mode or filter of
 * QueueFragment. Any other kind sends a status-22 XML message for the current Chamado. The which
 * index selects from payload in most branches, and target and payload must have the runtime types
 * the chosen branch casts them to.
 */
package br.com.midemex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import br.com.midemex.model.Chamado;
import br.com.midemex.service.ConnectionServiceCall;
import app.calls.FilterOrderClickListener;
import app.calls.QueueFragment;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import app.ui2.DialogChoiceListener;
import app.ui2.RideDetailFragment;

import java.io.Serializable;
import java.util.ArrayList;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    /**
     * This is a list or array indexed by which in most branches, but a String in kind 2, where it
     * is passed on whole as the note.
     */
    public final Serializable payload;

    public DialogClickListener2(Object target, Serializable payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Stays 0 when the chosen value in kind 1 matches none of the mapped ones, so
        // confirmMenuAction then receives code 0.
        int code = 0;
        Object o = target;
        Serializable payload = this.payload;
        switch (this.kind) {
            case 0: {
                ArrayList options = (ArrayList) payload;
                Object item = options.get(which);
                OpcaoAnexo camera = OpcaoAnexo.CAMERA;
                DocumentCaptureActivity activity = (DocumentCaptureActivity) o;
                // Options are compared by identity to the OpcaoAnexo constants, and an item
                // matching none of the three dismisses the dialog.
                if (item == camera) {
                    activity.checkCameraPermission();
                } else if (options.get(which) == OpcaoAnexo.GALERIA) {
                    ActivityResultLauncher imageLauncher = activity.imageLauncher;
                    // A launcher that was never set leaves this tap without effect.
                    if (imageLauncher != null) {
                        imageLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                    }
                } else if (options.get(which) == OpcaoAnexo.PDF) {
                    ActivityResultLauncher pdfLauncher = activity.pdfLauncher;
                    if (pdfLauncher != null) {
                        pdfLauncher.launch(new String[]{"application/pdf"});
                    }
                } else {
                    dialog.dismiss();
                }
                return;
            }
            case 1: {
                // For example, payload {215, 335, 217} with which 1 gives value 335, so code 165
                // is passed to confirmMenuAction.
                int value = ((int[]) payload)[which];
                if (value != 215) {
                    if (value != 335) {
                        switch (value) {
                            case 217:
                                code = 40;
                                break;
                            case 218:
                                code = 12;
                                break;
                            case 219:
                                code = 14;
                                break;
                            default:
                                break;
                        }
                    } else {
                        code = 165;
                    }
                } else {
                    code = 11;
                }
                int defaultMode = MideMex.defaultMode;
                MideMex activity = (MideMex) o;
                activity.confirmMenuAction(code, "");
                return;
            }
            case 2: {
                RideDetailFragment fragment = ((DialogChoiceListener) o).host;
                fragment.sendCorridaNote(fragment.extraText, (String) payload);
                return;
            }
            case 3: {
                CharSequence[] choices = (CharSequence[]) payload;
                // Each choice text must parse as an integer, or a NumberFormatException is thrown.
                // Choice 0 shows the list and saves cgTpModelo "2", and 1 shows the map and saves
                // "1". Choices 2 and 4 save cgTpPAFiltro "P" or "T" with a toast, 3 opens a
                // multi-select dialog, and any other value does nothing.
                int choice = Integer.parseInt(choices[which].toString());
                QueueFragment queue = (QueueFragment) o;
                if (choice != 0) {
                    if (choice != 1) {
                        if (choice != 2) {
                            if (choice != 3) {
                                if (choice == 4) {
                                    queue.filialPrefs.setPreference(queue.filialId, "cgTpPAFiltro", "string", "T");
                                    Toast.makeText(queue.context, queue.getResources().getString(R.string.filtro_aplicado_proxima_atualizacao), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                try {
                                    String[] columns = {"dsCodigo"};
                                    // Reads dsCodigo from every TbPA row in nrOrdem order. The
                                    // array is sized by getCount, so the positions in names match
                                    // the indexes of the multi-choice items.
                                    Cursor cursor = queue.database.query("TbPA", columns, null, null, null, null, "nrOrdem asc");
                                    cursor.moveToFirst();
                                    String[] names = new String[cursor.getCount()];
                                    int index = 0;
                                    while (!cursor.isAfterLast()) {
                                        names[index] = cursor.getString(0);
                                        index++;
                                        cursor.moveToNext();
                                    }
                                    cursor.close();
                                    // Each opening of the filter dialog starts with a new, empty
                                    // pendingList.
                                    queue.pendingList = new ArrayList<>();
                                    AlertDialog.Builder builder5 = new AlertDialog.Builder(queue.context);
                                    builder5.setTitle(queue.getResources().getString(R.string.filtrar));
                                    // The dialog gets the same names array that
                                    // MultiChoiceListener receives.
                                    builder5.setMultiChoiceItems(names, null, new MultiChoiceListener(queue, names, 1)).setPositiveButton(queue.getResources().getString(R.string.ok_alerta), new FilterOrderClickListener(queue, 0)).setNegativeButton(queue.getResources().getString(R.string.nao_dispensar), new DialogButtonListener(26));
                                    builder5.create().show();
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            queue.filialPrefs.setPreference(queue.filialId, "cgTpPAFiltro", "string", "P");
                            Toast.makeText(queue.context, queue.getResources().getString(R.string.filtro_aplicado_proxima_atualizacao), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        queue.toggleButton.setVisibility(View.GONE);
                        queue.showMapMode();
                        queue.filialPrefs.setPreference(queue.filialId, "cgTpModelo", "int", "1");
                    }
                } else {
                    queue.toggleButton.setVisibility(View.VISIBLE);
                    queue.queueList.setVisibility(View.VISIBLE);
                    queue.queueLayout.setVisibility(View.VISIBLE);
                    queue.listToggleButton.setVisibility(View.VISIBLE);
                    queue.mapLayout.setVisibility(View.INVISIBLE);
                    queue.filialPrefs.setPreference(queue.filialId, "cgTpModelo", "int", "2");
                }
                return;
            }
            default: {
                String selectedOption = ((CharSequence[]) payload)[which].toString();
                // The id is the text before the first space of the chosen option, so "123 Centro"
                // gives "123".
                String chamadoId = selectedOption.split(" ")[0];
                com.google.android.gms.cloudmessaging.RideActionController controller = (com.google.android.gms.cloudmessaging.RideActionController) o;
                Chamado call = (Chamado) controller.chamado;
                // The @ref@, @cp@, @dt@, @lat@ and @lng@ tokens are written as they stand. The two
                // fixed values are the current call's code followed by the selected id.
                String xmlPayload = "<msg><ref>@ref@</ref><st>22</st><cp>@cp@</cp><dt>@dt@</dt><ce>1</ce><c>" + call.getCdChamado() + "</c><c>" + chamadoId + "</c><c>@lat@</c><c>@lng@</c></msg>";
                try {
                    ((ConnectionServiceCall) controller.connectionService).sendMessageServer(xmlPayload);
                    // Status 22 is recorded only if sending did not throw. The toast below is
                    // shown only in that case too.
                    controller.saveStatus("22");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    return;
                }
                // The toast goes through the controller's activity, which must be a
                // FragmentActivity.
                androidx.fragment.app.FragmentActivity d1 = (androidx.fragment.app.FragmentActivity) controller.activity;
                AppHelpers.showFragmentToast(d1, R.string.solicitacao_enviada, d1, 1);
                return;
            }
        }
    }
}
