/*
 * Acts on the item chosen in a photo-source dialog for the WebView's JavaScript interface owner.
 * Each click first stores a random six-digit suffix on the owner, which is used in the photo file
 * name. Item 0 launches the camera with an output Uri chosen by Android version. On API 29 and up
 * it is a new MediaStore entry in Pictures; on API 24 to 28 it is a FileProvider Uri for a file
 * from createImageFile; below that it is a plain file Uri in external storage. Item 1 opens a
 * gallery chooser, and item 2 dismisses the dialog.
 */
package br.com.midemex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Random;

public final class PhotoPickerClickListener implements DialogInterface.OnClickListener {
    public final WebViewCustom.MyJavaScriptInterface jsInterface;

    public PhotoPickerClickListener(WebViewCustom.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        Random generator = new Random();
        // nextInt(999999) yields 0 to 999998, padded to six digits, e.g. 42 becomes "000042"; the
        // same suffix can come up again on a later click.
        jsInterface.owner.fotoSuffix = String.format("%06d", generator.nextInt(999999));
        if (item == 0) { // CAMERA
            // Without mounted external storage, the camera path stops here with a toast.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Toast.makeText(jsInterface.owner.appContext, jsInterface.owner.appContext.getResources().getString(R.string.cameraindisponivel), Toast.LENGTH_LONG).show();
                return;
            }
            Uri outputFileUri = null;
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                // Gives a name such as "motoFoto_000042.jpg" under the Pictures relative path.
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "motoFoto_" + jsInterface.owner.fotoSuffix + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                outputFileUri = jsInterface.owner.appContext.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                // photoPath gets the path part of the content Uri, while photoUri keeps the full
                // Uri.
                jsInterface.owner.photoPath = outputFileUri.getPath();
                jsInterface.owner.photoUri = outputFileUri;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File photoFile = null;
                try {
                    // A failure to create the file stops the camera path with the same toast as
                    // missing storage.
                    photoFile = WebViewCustom.createImageFile(jsInterface.owner);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(jsInterface.owner.appContext, jsInterface.owner.appContext.getResources().getString(R.string.cameraindisponivel), Toast.LENGTH_LONG).show();
                    return;
                }
                // The authority must match a FileProvider declared in the manifest, or
                // getUriForFile throws; appContext must be an Activity for the cast.
                outputFileUri = FileProvider.getUriForFile((Activity) jsInterface.owner.appContext, "br.com.midemex.provider", photoFile);
                // Lets the camera app read and write the FileProvider Uri.
                cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // Below API 24 the file sits at the root of external storage, named with the same
                // suffix.
                outputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "motoFoto_" + jsInterface.owner.fotoSuffix + ".jpg"));
            }

            // Applied for every branch; on API 29 and up it repeats the value set above.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            // A null result means no installed app handles image capture. Otherwise the result
            // returns with request code 0.
            if (cameraIntent.resolveActivity(jsInterface.owner.appContext.getPackageManager()) != null) {
                ((Activity) jsInterface.owner.appContext).startActivityForResult(cameraIntent, 0);
            } else {
                Toast.makeText(jsInterface.owner.appContext, jsInterface.owner.appContext.getResources().getString(R.string.aplicativocamerainexistente), Toast.LENGTH_LONG).show();
            }
        } else if (item == 1) { // GALERIA
            // The chooser result returns with the owner's defaultMode as its request code, while
            // the camera uses 0.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");
            ((Activity) jsInterface.owner.appContext).startActivityForResult(Intent.createChooser(galleryIntent, jsInterface.owner.appContext.getResources().getString(R.string.selecionarapp)), jsInterface.owner.defaultMode);
        } else if (item == 2) { // CANCELAR
            dialog.dismiss();
        }
    }
}
