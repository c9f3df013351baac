/*
 * Decides whether a GPS reading is usable and keeps its coordinates: a reading timestamped more
 * than four minutes ago is rejected, otherwise the text coordinates are parsed and accepted only
 * if both are nonzero.
 */
package br.com.midemex;

import br.com.midemex.util.XmlUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Location {
   private float nrLat;
   private float nrLng;

   public float getNrLat() {
      return this.nrLat;
   }

   public float getNrLng() {
      return this.nrLng;
   }

   public boolean validaPosicaoGPS(String lat, String lng, String dtGps) {
      boolean gpsRecuperacao = false;
      // An empty dtGps, or one that fails to parse as yyyy-MM-dd HH:mm:ss, skips the age test,
      // while a null dtGps throws here; a reading exactly 4 minutes old still passes.
      if (!dtGps.equals("")) {
         try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date currDate = new Date();
            Date dateDtGPS = format.parse(dtGps);
            if (dateDtGPS != null) {
               long minutes = XmlUtils.minutesBetween(dateDtGPS, currDate);
               if (minutes > 4L) {
                  gpsRecuperacao = true;
               }

               if (gpsRecuperacao) {
                  // Returning here leaves nrLat and nrLng at the values from the previous call.
                  return false;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      this.nrLat = 0.0F;
      this.nrLng = 0.0F;
      // Decimal commas are accepted: -23,5 becomes -23.5.
      lat = lat.replace(",", ".");
      lng = lng.replace(",", ".");

      try {
         this.nrLat = Float.parseFloat(lat);
         this.nrLng = Float.parseFloat(lng);
      } catch (Exception e) {
         // An unparsable coordinate leaves it at zero, which is rejected below.
      }

      return this.nrLat != 0.0F && this.nrLng != 0.0F;
   }
}
