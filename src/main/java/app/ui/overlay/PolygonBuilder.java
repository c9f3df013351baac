package app.ui.overlay;

import java.util.ArrayList;

import br.com.midemex.util.GeoPoint;
import br.com.midemex.util.LatLngBoundsBuilder;
import br.com.midemex.util.LineEquation;
import br.com.midemex.util.PointInPolygonChecker;

/**
 * Collects a polygon's vertices in order (made by PointInPolygonChecker.createEmptyShape) and
 * builds the checker from its edges, closing the last vertex back to the first.
 */
public final class PolygonBuilder {
   public ArrayList<GeoPoint> points;
   public ArrayList<LineEquation> edges;
   public GeoPoint lastPoint;
   public boolean isFirstPoint;

   public final void addVertex(GeoPoint point) {
      if(!this.isFirstPoint) {
         this.edges.add(new LineEquation(this.lastPoint, point));
      }
      this.isFirstPoint = false;
      this.points.add(point);
      this.lastPoint = point;
   }

   /**
    * PointInPolygonChecker.contains reads maxLat as the smallest x and minLat as the largest x,
    * maxLng as the smallest y and minLng as the largest y, so the bounds are filled that way.
    */
   public final PointInPolygonChecker build() {
      this.edges.add(new LineEquation(this.lastPoint, this.points.get(0)));
      LatLngBoundsBuilder bounds = new LatLngBoundsBuilder(0);
      bounds.maxLat = Double.POSITIVE_INFINITY;
      bounds.minLat = Double.NEGATIVE_INFINITY;
      bounds.maxLng = Double.POSITIVE_INFINITY;
      bounds.minLng = Double.NEGATIVE_INFINITY;
      for(GeoPoint p : this.points) {
         bounds.maxLat = Math.min(bounds.maxLat, p.x);
         bounds.minLat = Math.max(bounds.minLat, p.x);
         bounds.maxLng = Math.min(bounds.maxLng, p.y);
         bounds.minLng = Math.max(bounds.minLng, p.y);
      }
      return new PointInPolygonChecker(this.edges, bounds);
   }
}
