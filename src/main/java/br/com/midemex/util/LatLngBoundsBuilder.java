/*
 * Accumulates points into a LatLngBounds. Latitude keeps a plain minimum and maximum, while
 * longitude keeps a range that may wrap across the antimeridian. build may be called only after at
 * least one include.
 */
package br.com.midemex.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class LatLngBoundsBuilder {
   public double minLat;
   public double maxLat;
   public double minLng;
   public double maxLng;

   /**
    * The infinite latitudes let the first point set both extremes. NaN longitudes mark that no
    * point has been included yet.
    */
   public LatLngBoundsBuilder() {
      this.minLat = Double.POSITIVE_INFINITY;
      this.maxLat = Double.NEGATIVE_INFINITY;
      this.minLng = Double.NaN;
      this.maxLng = Double.NaN;
   }

   public LatLngBounds build() {
      com.google.android.gms.common.internal.Preconditions.checkState(!Double.isNaN(this.minLng), "no included points");
      LatLng minLl = new LatLng(this.minLat, this.minLng);
      LatLng maxLl = new LatLng(this.maxLat, this.maxLng);
      return new LatLngBounds(minLl, maxLl);
   }

   public void include(LatLng point) {
      com.google.android.gms.common.internal.Preconditions.checkNotNull(point, "point must not be null");
      this.minLat = Math.min(this.minLat, point.latitude);
      this.maxLat = Math.max(this.maxLat, point.latitude);
      if(Double.isNaN(this.minLng)) {
         this.minLng = point.longitude;
         this.maxLng = point.longitude;
      } else {
         double lng = point.longitude;
         double minLng = this.minLng;
         double maxLng = this.maxLng;
         boolean contained;
         if(minLng <= maxLng) {
            contained = minLng <= lng && lng <= maxLng;
         } else {
            // range wraps across the antimeridian
            contained = minLng <= lng || lng <= maxLng;
         }

         if(!contained) {
            // Extends whichever end is nearer going around the globe. With range 10..20 and lng 30
            // the distances are 340 and 10, so maxLng becomes 30. With lng 0 they are 10 and 340,
            // so minLng becomes 0.
            if((minLng - lng + 360.0) % 360.0 < (lng - maxLng + 360.0) % 360.0) {
               this.minLng = lng;
            } else {
               this.maxLng = lng;
            }

         }
      }
   }

   // Leaves all bounds at zero.
   public LatLngBoundsBuilder(int ignored) {}
}
