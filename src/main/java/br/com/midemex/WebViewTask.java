/*
 * Runnable whose mode picks one of three WebViewCustom jobs: pushing cached position data into the
 * page, asking the connection service for a position, or stopping the timer. Each job swallows any
 * exception it raises.
 */
package br.com.midemex;

public final class WebViewTask implements Runnable {
   public final int mode;
   public final WebViewCustom webView;

   public WebViewTask(WebViewCustom webView, int mode) {
      this.mode = mode;
      this.webView = webView;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0: {
            WebViewCustom webView = this.webView;
            try {
               // The cached fields fill the object keys in this fixed order, each as a quoted
               // string: cdPessoa, fix, lat, lng, speed, course, acurrance.
               webView.webView.loadUrl("javascript:objTrackMoto.recebePos({cdPessoa:\"" + webView.cdPessoa + "\",fix:\"" + webView.cachedFilial
                     + "\",lat:\"" + webView.cachedPessoa + "\",lng:\"" + webView.cachedMotorista + "\",speed:\"" + webView.cachedSistema + "\",course:\"" + webView.cachedDns
                     + "\",acurrance:\"" + webView.cachedUrl + "\"})");
            } catch (Exception ignored) {
            }
            return;
         }
         case 1:
            try {
               this.webView.connectionService.callAction("requisitaIntentPosicao");
            } catch (Exception ignored) {
            }
            return;
         // Any mode other than 0 and 1 cancels the timer.
         default:
            try {
               this.webView.timer.cancel();
            } catch (Exception ignored) {
            }
            return;
      }

   }
}
