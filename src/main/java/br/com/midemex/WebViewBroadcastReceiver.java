/*
 * Copies a position report into the web view screen's cached fields, then posts the screen's
 * posRunnable to its handler so that runnable reads the values on the handler's thread. Mode 0
 * takes the values from named extras and looks up cdPessoa in preferences under the current
 * branch. The other mode parses seven c elements from the xml extra. Both modes fill the same six
 * cached slots in the same order.
 */
package br.com.midemex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.midemex.util.XmlUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

// Mode 0 reads the position from intent extras, any other mode from the "xml" extra.
public final class WebViewBroadcastReceiver extends BroadcastReceiver {
  public final int mode;
  public final WebViewCustom activity;

  public WebViewBroadcastReceiver(WebViewCustom webviewcustom, int mode) {
    this.mode = mode;
    this.activity = webviewcustom;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    switch (mode) {
      case 0:
        {
          // The extra keys differ from the field names: fix, lat, lng, speed, course and acurrance
          // go to cachedFilial, cachedPessoa, cachedMotorista, cachedSistema, cachedDns and
          // cachedUrl respectively.
          String fix = intent.getStringExtra("fix");
          WebViewCustom webviewcustom = this.activity;
          webviewcustom.cachedFilial = fix;
          webviewcustom.cachedPessoa = intent.getStringExtra("lat");
          webviewcustom.cachedMotorista = intent.getStringExtra("lng");
          webviewcustom.cachedSistema = intent.getStringExtra("speed");
          webviewcustom.cachedDns = intent.getStringExtra("course");
          webviewcustom.cachedUrl = intent.getStringExtra("acurrance");
          String filial = webviewcustom.prefs.getString("prefCdFilialAtual", "");
          // The person code is stored per branch, so prefCdFilialAtual (empty when unset) is the
          // key passed along with prefCdPessoa.
          webviewcustom.cdPessoa = webviewcustom.prefsHelper.getPreference(filial, "prefCdPessoa", "");
          try
          {
            webviewcustom.handler.post(webviewcustom.posRunnable);
          }
          catch (Exception exception) { }
          return;
        }
      default:
        {
          Element element = XmlUtils.parseXml(intent.getStringExtra("xml"));
          // Each c element's first child is its text, and an empty element gives a null child,
          // which becomes "" below. With fewer than seven c elements, item returns null and the
          // following call throws out of onReceive.
          Node node = element.getElementsByTagName("c").item(0).getChildNodes().item(0);
          Node node1 = element.getElementsByTagName("c").item(1).getChildNodes().item(0);
          Node node2 = element.getElementsByTagName("c").item(2).getChildNodes().item(0);
          Node node3 = element.getElementsByTagName("c").item(3).getChildNodes().item(0);
          Node node4 = element.getElementsByTagName("c").item(4).getChildNodes().item(0);
          Node node5 = element.getElementsByTagName("c").item(5).getChildNodes().item(0);
          Node node6 = element.getElementsByTagName("c").item(6).getChildNodes().item(0);
          String cdPessoa = node != null ? node.getNodeValue() : "";
          String pessoa = node1 != null ? node1.getNodeValue() : "";
          String motorista = node2 != null ? node2.getNodeValue() : "";
          String filial = node3 != null ? node3.getNodeValue() : "";
          String dns = node4 != null ? node4.getNodeValue() : "";
          String url = node5 != null ? node5.getNodeValue() : "";
          String sistema = node6 != null ? node6.getNodeValue() : "";
          WebViewCustom webviewcustom = this.activity;
          // c3 goes to cachedFilial, c1 to cachedPessoa, c2 to cachedMotorista, c6 to
          // cachedSistema, c4 to cachedDns, c5 to cachedUrl and c0 to cdPessoa. These match the
          // slots mode 0 fills from extras.
          webviewcustom.cachedFilial = filial;
          webviewcustom.cachedPessoa = pessoa;
          webviewcustom.cachedMotorista = motorista;
          webviewcustom.cachedSistema = sistema;
          webviewcustom.cachedDns = dns;
          webviewcustom.cachedUrl = url;
          webviewcustom.cdPessoa = cdPessoa;
          try
          {
            // A failure to post is ignored, and the cached fields stay updated either way.
            webviewcustom.handler.post(webviewcustom.posRunnable);
          }
          catch (Exception exception1) { }
          return;
        }
    }
  }
}
