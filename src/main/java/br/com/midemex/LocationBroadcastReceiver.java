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

import errors.RemoteCallException;
import helpers.MarkerHelper;
import text.StringHelper;

import org.w3c.dom.Element;

// Mode 0 draws the received position on the map, any other mode shows an error dialog.
public final class LocationBroadcastReceiver extends BroadcastReceiver {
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
          String stringExtra = intent.getStringExtra("xml");
          int j_1 = AcharPassageiroActivity.currentMode;
          // A null or empty xml extra is ignored.
          if (stringExtra != null && !stringExtra.isEmpty())
          {
            Element element = XmlUtils.parseXml(stringExtra);
            // c0 is the cdPessoa, c1 latitude, c2 longitude, c3 precision, each read with "0" as
            // the fallback argument.
            String s = XmlTagUtils.getElementText(element, "c", 0, "0");
            String s1 = XmlTagUtils.getElementText(element, "c", 1, "0");
            String s2 = XmlTagUtils.getElementText(element, "c", 2, "0");
            String s3 = XmlTagUtils.getElementText(element, "c", 3, "0");
            String s4 = StringHelper.concat(new StringBuilder("Posi\u00e7\u00e3o recebida LatLng(").append(s1)
                .append(", ").append(s2).append("), precis\u00e3o: ("), s3, ")");
            Log.d(screen.logTag, s4);
            // Positions for any other person are only logged.
            if (screen.cdPessoa.equalsIgnoreCase(s))
            {
              // parseDouble and parseInt throw on non-numeric text, and nothing here catches that.
              LatLng latlng = new LatLng(Double.parseDouble(s1), Double.parseDouble(s2));
              int parseInt = Integer.parseInt(s3);
              PrecisaoLocalizacao precisao;
              // Precision 0 is RUIM, 1 MEDIO, any other value BOM.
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
              Marker positionMarker = screen.positionMarker;
              float scale = 1.0F;
              // The position marker is built on the first fix; later fixes reach it through the
              // move below.
              if (positionMarker == null)
              {
                MarkerIcon icon = screen.createMarkerIcon(1.5F, 2131231356, 0);
                Marker currentMarker = screen.positionMarker;
                if (currentMarker == null)
                {
                  GoogleMap map = screen.map;
                  MarkerOptions options = new MarkerOptions();
                  options.f = latlng;
                  options.R = icon;
                  options.S = 0.5F;
                  options.T = 1.0F;
                  options.i = screen.getString(2131886829);
                  options.b0 = 1.0F;
                  screen.positionMarker = map.addMarker(options);
                } else
                {
                  currentMarker.setPosition(latlng);
                  screen.positionMarker.b(icon);
                  Marker marker = screen.positionMarker;
                  try
                  {
                    marker.a.zzC(1.0F);
                  }
                  catch (RemoteException exception)
                  {
                    // Rethrown unchecked, because onReceive cannot declare RemoteException.
                    throw new RemoteCallException(exception);
                  }
                }
              }
              int color;
              // RUIM gets a red halo at scale 1.5, MEDIO blue at 1.0, BOM blue at 0.5.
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
              MarkerIcon accuracyIcon = screen.createMarkerIcon(scale, 2131230901, color);
              Marker accuracyMarker = screen.accuracyMarker;
              // The accuracy marker is created once, then moved and given the new icon on each
              // fix.
              if (accuracyMarker == null)
              {
                GoogleMap map = screen.map;
                MarkerOptions options = new MarkerOptions();
                options.f = latlng;
                options.R = accuracyIcon;
                options.S = 0.5F;
                options.T = 0.5F;
                options.b0 = 0.0F;
                screen.accuracyMarker = map.addMarker(options);
              } else
              {
                MarkerHelper.moveTo(accuracyMarker, latlng);
                screen.accuracyMarker.b(accuracyIcon);
                screen.accuracyMarker.b(accuracyIcon);
                Marker marker = screen.accuracyMarker;
                try
                {
                  marker.a.zzC(0.0F);
                }
                catch (RemoteException exception)
                {
                  throw new RemoteCallException(exception);
                }
              }
              // Runs for both new and existing markers, so the position always ends at the latest
              // fix.
              MarkerHelper.moveTo(screen.positionMarker, latlng);
              screen.updateMapView();
            }
          }
          return;
        }
      default:
        {
          // Any other mode stops the pending refresh and closes an open dialog before showing the
          // coordinate error, so pendingCallback tracks at most one dialog.
          screen.handler.removeCallbacks(screen.refreshTask);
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
