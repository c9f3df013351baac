/*
 * Turns a picked content Uri into the capture screen's state. For both modes the activity keeps
 * the Uri text in capturedUri; then the image is compressed through the activity's task executor,
 * or the PDF type is recorded and the form is signalled.
 */
package br.com.midemex;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import br.com.midemex.util.ImageCompressTask;

/**
 * Results of DocumentCaptureActivity's pickers: mode 0 is the gallery image, compressed for the
 * form's fileSaver; mode 1 is the PDF, kept as the attachment and handed to pdfCallback. A cancel
 * (null Uri) changes nothing.
 */
public final class ActivityResultHandler implements ActivityResultCallback<Uri> {
    public final DocumentCaptureActivity activity;
    public final int mode;

    public ActivityResultHandler(DocumentCaptureActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onActivityResult(Uri uri) {
        if (uri == null) {
            return;
        }
        switch (mode) {
            case 0: {
                // The compress task reads from the picked Uri through the activity's
                // ContentResolver and writes its output through the form's fileSaver.
                ImageCompressTask task = new ImageCompressTask(null, activity.fileSaver);
                task.sourceUri = uri;
                task.resolver = activity.getContentResolver();
                activity.capturedUri = uri.toString();
                activity.executeTask(task);
                return;
            }
            default:
                try {
                    activity.capturedUri = uri.toString();
                    activity.mimeType = "application/pdf";
                    try {
                        // A persistable read grant lets the PDF be opened again after the app
                        // restarts. A provider that offers no such grant throws SecurityException,
                        // which is dropped so the attachment is still kept.
                        activity.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } catch (SecurityException e) {
                    }
                    activity.pdfCallback.onComplete();
                } catch (Exception e) {
                    // Any other failure while storing the PDF, including one thrown by
                    // pdfCallback, ends in a short error toast instead of a crash.
                    Toast.makeText(activity, R.string.erro_ao_ler_arquivo, Toast.LENGTH_SHORT).show();
                }
        }
    }
}
