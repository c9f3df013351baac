/*
 * Hands downloads started in WebViewCustom to the system DownloadManager. onDownloadStart guesses
 * a file name, stores it on the WebViewCustom and queues a request that saves into the app's
 * external Downloads folder under that name. It then shows a short toast and registers
 * downloadReceiver for the download-complete broadcast.
 */
package br.com.midemex;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;


public final class WebViewDownloadListener implements DownloadListener {
   public final WebViewCustom webView;
   public final com.facebook.internal.ScreenBroadcastReceiver downloadReceiver;

   public WebViewDownloadListener(WebViewCustom webView) {
      this.webView = webView;
      // The receiver is created once per listener, in mode 3, and registered again on each
      // download start.
      this.downloadReceiver = new com.facebook.internal.ScreenBroadcastReceiver(3, this);
   }

   @Override
   public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
      // URLUtil.guessFileName builds the name from Content-Disposition, the URL and the MIME type,
      // e.g. a URL ending in report.pdf gives report.pdf.
      String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
      WebViewCustom webView = this.webView;
      webView.downloadFileName = fileName;
      DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
      request.setTitle(webView.downloadFileName);
      request.setDescription("Downloading file...");
      request.setNotificationVisibility(1);
      // The file goes under the app-specific external files directory rather than shared storage.
      request.setDestinationInExternalFilesDir(webView.appContext, Environment.DIRECTORY_DOWNLOADS, webView.downloadFileName);
      ((DownloadManager) webView.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
      Toast.makeText(webView.getApplicationContext(), "Downloading...", Toast.LENGTH_SHORT).show();
      // Be notified once the download manager finishes the file.
      IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
      webView.appContext.registerReceiver(this.downloadReceiver, filter);
   }
}
