package br.com.midemex.util;

/**
 * A polygon vertex or test point: x is the latitude, y the longitude.
 */
public final class GeoPoint {
   public final double x;
   public final double y;

   public GeoPoint(double x, double y) {
      this.x = x;
      this.y = y;
   }
}
