/*
 * Serves as the click handler for several dialogs of the ride detail screen, with the mode set at
 * construction picking the action. Modes 0, 2, 3 and 4 each post one of the fragment's runnables
 * to its handler. Mode 1 handles the photo source list: take a picture with the camera, pick one
 * from the gallery, or cancel. Any other mode reads the typed cancellation reason and asks for
 * confirmation before handing it on.
 */
package app.ui2;

import androidx.appcompat.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import br.com.midemex.AppHelpers;
import br.com.midemex.DialogButtonListener;
import br.com.midemex.DialogClickListener2;
import br.com.midemex.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.Random;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final RideDetailFragment host;

    /**
     * The variant number picks the action in onClick. The numbers used there are 0 to 4, and every
     * other value means cancellation.
     */
    public DialogChoiceListener(RideDetailFragment detail, int variant) {
        this.mode = variant;
        host = detail;
    }

    @Override
    public final void onClick(DialogInterface dialog, int position) {
        switch (this.mode) {
            case 0:
                // Posting to the handler runs the fragment's task on the handler's thread after
                // this click returns, not inside the dialog callback.
                this.host.handler.post(this.host.meterTask);

                return;
            case 1:
                RideDetailFragment ride = this.host;

                // A fresh six-digit code is made for each photo choice. nextInt(999999) gives 0 to
                // 999998, so 42 becomes "000042".
                ride.statusMessage = String.format("%06d", Integer.valueOf(new Random().nextInt(999999)));
                // Position 0 is the camera, 1 is the gallery and 2 only dismisses the dialog.
                if (position == 0) {
                    // The camera is offered only when external storage reports "mounted".
                    // Otherwise a "no access" toast is shown.
                    if ("mounted".equals(Environment.getExternalStorageState())) {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        Uri fileUri = null;
                        // From API 24 on, the capture target is a file from the fragment, exposed
                        // through the app's FileProvider authority with read and write grants for
                        // the camera app.
                        if (Build.VERSION.SDK_INT >= 24) {
                            try {
                                File visitorFile = RideDetailFragment.createImageFile(this.host);
                                fileUri = FileProvider.getUriForFile(this.host.requireContext().getApplicationContext(), "br.com.midemex.provider", visitorFile);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            } catch (Exception e) {
                                // If the file or its URI cannot be created, a toast is shown and
                                // the camera is not launched.
                                AppHelpers.showFragmentToast(this.host.hostActivity, R.string.notificationImageFailed, this.host.hostActivity, 1);
                                return;
                            }
                        } else {
                            // Below API 24 the photo goes into a new MediaStore image row named
                            // "voucher_" plus the code plus ".jpg".
                            ContentValues values = new ContentValues();
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("voucher_");
                            stringBuilder.append(this.host.statusMessage);
                            stringBuilder.append(".jpg");
                            values.put("_display_name", stringBuilder.toString());
                            values.put("mime_type", "image/jpeg");
                            if (Build.VERSION.SDK_INT >= 29) {
                                values.put("relative_path", Environment.DIRECTORY_PICTURES);
                            }
                            fileUri = this.host.hostActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            intent.putExtra("output", fileUri);
                            this.host.photoPath = fileUri.getPath();
                            // A local broadcast tells other receivers in the app the photo path,
                            // its URI and the code, before the camera starts.
                            Intent data = new Intent("br.com.midemex.Define_Path_Imagem");
                            data.putExtra("mCurrentPhotoPath", this.host.photoPath);
                            data.putExtra("imageUri", fileUri.toString());
                            data.putExtra("dsFotoRD", this.host.statusMessage);
                            LocalBroadcastManager.getInstance(this.host.hostActivity).sendBroadcast(data);
                        }
                        // Sets the output target for both branches.
                        intent.putExtra("output", fileUri);
                        // Launches only if some activity can handle the capture intent. The
                        // result, request code 504, is delivered to the host activity.
                        if (intent.resolveActivity(this.host.hostActivity.getPackageManager()) != null) {
                            this.host.requireActivity().startActivityForResult(intent, 504);
                        } else {
                            AppHelpers.showFragmentToast(this.host.hostActivity, R.string.notificationImageFailed, this.host.hostActivity, 1);
                        }
                    } else {
                        AppHelpers.showFragmentToast(this.host.hostActivity, R.string.notificationImageNotAccess, this.host.hostActivity, 1);
                    }
                } else if (position == 1) {
                    Intent data = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    data.setType("image/*");
                    RideDetailFragment rideDetailFragment = this.host;
                    // Opens a chooser over image picking. The result goes to the host activity
                    // with the fragment's own requestCode.
                    rideDetailFragment.hostActivity.startActivityForResult(Intent.createChooser(data, rideDetailFragment.hostActivity.getResources().getString(R.string.titleImageCamera)), rideDetailFragment.requestCode);
                } else if (position == 2) {
                    dialog.dismiss();
                }
                return;
            case 2:
                this.host.handler.post(this.host.boletoTask);

                return;
            case 3:
                this.host.handler.post(this.host.rateTask);

                return;
            case 4:
                this.host.handler.post(this.host.paymentTask);

                return;
            default:
                // The reason is read from the fragment's layout view at click time, then passed
                // with code 2 to DialogClickListener2 if the user confirms.
                EditText editText = (EditText) this.host.layoutView.findViewById(R.id.txtMotivo);
                String s = editText.getText().toString();
                AlertDialog.Builder alerta = new AlertDialog.Builder(this.host.hostActivity);
                String message = this.host.hostActivity.getResources().getString(R.string.alertmsgmotivocancelarChamado);
                alerta.setMessage(message);
                alerta.setPositiveButton(this.host.hostActivity.getResources().getString(R.string.sim), new DialogClickListener2(this, s, 2));
                alerta.setNegativeButton(this.host.hostActivity.getResources().getString(R.string.nao), new DialogButtonListener(16));
                alerta.setTitle("Atenção!");
                alerta.show();
                return;
        }
    }
}
