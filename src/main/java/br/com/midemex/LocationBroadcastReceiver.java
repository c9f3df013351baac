/*
 * Receives broadcasts for the find-passenger screen. Depending on the mode fixed at construction,
 * it either moves the passenger and accuracy markers on the screen's map to a reported position,
 * or stops the screen's refresh task and shows a coordinate error. It writes straight into the
 * activity's destinationMarker, otherMarker and pendingCallback fields. That way the markers
 * persist between broadcasts and are created only on first use.
 */
package br.com.midemex;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import br.com.midemex.Enums.PrecisaoLocalizacao;
import br.com.midemex.util.XmlUtils;
import br.com.midemex.util.XmlTagUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.android.gms.maps.model.BitmapDescriptor;


import org.w3c.dom.Element;

// Mode 0 draws the received position on the map, any other mode shows an error dialog.
public final class LocationBroadcastReceiver extends BroadcastReceiver {
  /**
   * The mode value that selects the map update branch of onReceive.
   */
  public static final int DEFAULT_MODE;
  public final int mode;
  public final AcharPassageiroActivity activity;

  static {
    DEFAULT_MODE = 0;
  }

  public LocationBroadcastReceiver(AcharPassageiroActivity acharpassageiroactivity, int mode) {
    this.mode = mode;
    this.activity = acharpassageiroactivity;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    AcharPassageiroActivity screen = activity;
    switch (mode) {
      case 0:
        {
          // With no "xml" extra, or an empty one, the broadcast is ignored.
          String stringExtra = intent.getStringExtra("xml");
          int j_1 = AcharPassageiroActivity.defaultCode;
          if (stringExtra != null && !stringExtra.isEmpty())
          {
            Element element = XmlUtils.parseXml(stringExtra);
            // The c elements at indexes 0 to 3 carry, in order, the person code compared with
            // cdCorrida, latitude, longitude and a precision level. "0" is passed as the last
            // argument of each lookup.
            String cdPessoa = XmlTagUtils.getElementText(element, "c", 0, "0");
            String latitude = XmlTagUtils.getElementText(element, "c", 1, "0");
            String longitude = XmlTagUtils.getElementText(element, "c", 2, "0");
            String precision = XmlTagUtils.getElementText(element, "c", 3, "0");
            String logMessage = h4.d_2.e(new StringBuilder("Posi\u00e7\u00e3o recebida LatLng(").append(latitude)
                .append(", ").append(longitude).append("), precis\u00e3o: ("), precision, ")");
            Log.d(screen.TAG, logMessage);
            // Positions for anyone but the current ride's person are only logged. Case is ignored,
            // so "ab12" matches "AB12".
            if (screen.cdCorrida.equalsIgnoreCase(cdPessoa))
            {
              // parseDouble and parseInt throw on non-numeric text; such a position is logged and skipped.
              LatLng latlng;
              int parseInt;
              try
              {
                latlng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                parseInt = Integer.parseInt(precision);
              } catch (NumberFormatException e)
              {
                Log.w(screen.TAG, logMessage, e);
                return;
              }
              PrecisaoLocalizacao precisao;
              // Precision 0 maps to RUIM, 1 to MEDIO, and any other integer, such as 2 or -1, to
              // BOM.
              if (parseInt != 0)
              {
                if (parseInt != 1)
                {
                  precisao = PrecisaoLocalizacao.BOM;
                } else
                {
                  precisao = PrecisaoLocalizacao.MEDIO;
                }
              } else
              {
                precisao = PrecisaoLocalizacao.RUIM;
              }
              Marker positionMarker = screen.destinationMarker;
              float scale = 1.0F;
              // The passenger marker is created once, with the passenger icon at 1.5 scale. It is
              // anchored at its bottom centre so the pin tip sits on the position, and drawn above
              // the accuracy marker (z 1 against 0).
              if (positionMarker == null)
              {
                BitmapDescriptor icon = screen.createBitmapDescriptor(1.5F, R.drawable.ic_marker_passenger, 0);
                Marker currentMarker = screen.destinationMarker;
                if (currentMarker == null)
                {
                  GoogleMap map = screen.map;
                  MarkerOptions options = new MarkerOptions();
                  options.position(latlng);
                  options.icon(icon);
                  options.anchor(0.5F, 1.0F);
                  options.title(screen.getString(R.string.passageiro));
                  options.zIndex(1.0F);
                  screen.destinationMarker = map.addMarker(options);
                } else
                {
                  currentMarker.setPosition(latlng);
                  screen.destinationMarker.setIcon(icon);
                  Marker marker = screen.destinationMarker;
                  marker.setZIndex(1.0F);
                }
              }
              int color;
              // The accuracy halo grows as precision worsens: RUIM is red at 1.5, MEDIO is blue at
              // the default 1.0, and BOM is blue at 0.5.
              if (precisao == PrecisaoLocalizacao.RUIM)
              {
                color = android.R.color.holo_red_dark;
                scale = 1.5F;
              } else
              if (precisao == PrecisaoLocalizacao.MEDIO)
              {
                color = android.R.color.holo_blue_dark;
              } else
              {
                color = android.R.color.holo_blue_dark;
                scale = 0.5F;
              }
              BitmapDescriptor accuracyIcon = screen.createBitmapDescriptor(scale, R.drawable.ic_position_accuracy, color);
              Marker accuracyMarker = screen.otherMarker;
              // The halo is centred on the position, unlike the bottom-anchored pin. It is reused
              // once created, so each broadcast only moves and recolours it.
              if (accuracyMarker == null)
              {
                GoogleMap map = screen.map;
                MarkerOptions options = new MarkerOptions();
                options.position(latlng);
                options.icon(accuracyIcon);
                options.anchor(0.5F, 0.5F);
                options.zIndex(0.0F);
                screen.otherMarker = map.addMarker(options);
              } else
              {
                accuracyMarker.setPosition(latlng);
                screen.otherMarker.setIcon(accuracyIcon);
                screen.otherMarker.setIcon(accuracyIcon);
                Marker marker = screen.otherMarker;
                marker.setZIndex(0.0F);
              }
              // Moves the passenger pin on every accepted broadcast, including the first, before
              // the camera is fitted to the markers.
              screen.destinationMarker.setPosition(latlng);
              screen.fitCameraToMarkers();
            }
          }
          return;
        }
      default:
        {
          // Stops the pending refresh. A previous error dialog is cancelled first so repeated
          // failures leave only one dialog on screen, and the new one is kept in pendingCallback
          // for the next time.
          screen.refreshHandler.removeCallbacks(screen.refreshTask);
          Dialog dialog = screen.pendingCallback;
          if (dialog != null)
          {
            dialog.cancel();
          }
          screen.pendingCallback = XmlUtils.showAlert(screen.activity, screen.getString(R.string.msg_erro_coords), screen.getString(R.string.generic_error_title), new DismissDialogClickListener(0));
          return;
        }
    }
  }
}
