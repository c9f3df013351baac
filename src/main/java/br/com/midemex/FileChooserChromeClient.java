/*
 * Answers a web page's file input by preparing a camera capture into a new app-private JPEG, then
 * launching either the camera or a file chooser through the activity's pickImageLauncher. The
 * page's callback and the photo's content URI are stored on the activity before anything is
 * launched.
 */
package br.com.midemex;

import android.content.Intent;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import androidx.activity.result.ActivityResultLauncher;

import java.io.File;

// Lets the page pick a file, or take a photo when capture is requested.
public final class FileChooserChromeClient extends WebChromeClient {
  public final WebViewCustom activity;

  public FileChooserChromeClient(WebViewCustom webviewcustom) {
    this.activity = webviewcustom;
  }

  @Override
  public final boolean onShowFileChooser(WebView webview, ValueCallback valuecallback, WebChromeClient.FileChooserParams filechooserparams) {
    WebViewCustom activity = this.activity;
    activity.filePathCallback = valuecallback;
    // The file is named IMG_ followed by the current time in milliseconds and sits in the app's
    // external Pictures folder.
    File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), (new StringBuilder()).append("IMG_").append(System.currentTimeMillis()).append(".jpg").toString());
    // The authority is the package name plus ".provider". It has to match a FileProvider declared
    // for this package, or getUriForFile throws.
    activity.cropUri = FileProvider.getUriForFile(activity, (new StringBuilder()).append(activity.getPackageName()).append(".provider").toString(), file);
    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
    // "output" is the extra the camera uses as the destination for the full-size photo.
    intent.putExtra("output", activity.cropUri);
    String[] acceptTypes = filechooserparams.getAcceptTypes();
    boolean captureEnabled = filechooserparams.isCaptureEnabled();
    ActivityResultLauncher imageLauncher = activity.pickImageLauncher;
    // With capture requested the camera opens directly and the accept types are ignored.
    if (captureEnabled)
    {
      imageLauncher.launch(intent);
    } else
    {
      Intent contentIntent = new Intent("android.intent.action.GET_CONTENT");
      contentIntent.addCategory("android.intent.category.OPENABLE");
      if (acceptTypes == null || acceptTypes.length <= 0 || acceptTypes[0].isEmpty())
      {
        contentIntent.setType("*/*");
      } else
      if (acceptTypes.length == 1)
      {
        contentIntent.setType(acceptTypes[0]);
      } else
      {
        contentIntent.setType("*/*");
        contentIntent.putExtra("android.intent.extra.MIME_TYPES", acceptTypes);
      }
      Intent chooser = Intent.createChooser(contentIntent, "Selecionar arquivo");
      // The camera intent is offered as an extra choice next to the file pickers.
      chooser.putExtra("android.intent.extra.INITIAL_INTENTS", new Intent[] {
        intent
      });
      imageLauncher.launch(chooser);
    }
    // Returning true tells the WebView the app will answer the stored callback.
    return true;
  }
}
