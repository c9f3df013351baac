/*
 * Network callback for the application object. Only the loss of a network does anything: it sends
 * a "no connection with the server" notice through the connection service, using the sound stored
 * in prefSoundTdServiceDescKey and the current user id.
 */
package br.com.midemex;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

// Notifies the user when the network connection is lost.
public final class NetworkLossCallback extends ConnectivityManager.NetworkCallback {
  public final MideMex mideMex;

  public NetworkLossCallback(MideMex midemex) {
    this.mideMex = midemex;
  }

  @Override
  public final void onLost(Network network) {
    MideMex midemex = this.mideMex;
    String sound = midemex.preferences.getString("prefSoundTdServiceDescKey", "");
    try
    {
      // Any failure here, including a null connectionService, is swallowed, so the system callback
      // never throws.
      midemex.connectionService.notificaUsuarioComMsg(sound, "idServiceDesc", midemex.userId, "Sem conex\u00e3o com o servidor");
    }
    catch (Exception exception) { }
  }

  @Override
  public final void onAvailable(Network network)
  {
  }

  @Override
  public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkcapabilities)
  {
  }

  @Override
  public final void onLinkPropertiesChanged(Network network, LinkProperties linkproperties)
  {
  }
}
