/*
 * Tests whether a GeoPoint lies inside a polygon, given as a list of LineEquation edges plus a
 * LatLngBoundsBuilder, by counting ray crossings under the even-odd rule. The bounds fields both
 * gate the test and anchor the start of the ray. A static factory returns an empty PolygonBuilder.
 */
package br.com.midemex.util;

import java.util.ArrayList;

import app.ui.overlay.PolygonBuilder;

public final class PointInPolygonChecker {
   /**
    * Must hold LineEquation elements. contains casts each one, so any other type fails there with
    * ClassCastException.
    */
   public final ArrayList edges;
   /**
    * Kept as passed in. contains reads its min and max fields for the early check and for the
    * ray's start.
    */
   public final LatLngBoundsBuilder bounds;

   public PointInPolygonChecker(ArrayList edges, LatLngBoundsBuilder bounds) {
      this.edges = edges;
      this.bounds = bounds;
   }

   public static PolygonBuilder createEmptyShape() {
      PolygonBuilder shape = new PolygonBuilder();
      shape.points = new ArrayList<>();
      shape.edges = new ArrayList<>();
      shape.lastPoint = null;
      shape.isFirstPoint = true;
      return shape;
   }

   /**
    * Counts how many edges the segment from (rayX, bounds.maxLng) to the point crosses, and an odd
    * count means inside. A point that fails the bounds comparisons below returns false without
    * examining any edge.
    */
   public final boolean contains(GeoPoint point) {
      double testX = point.x;
      double boundMaxLat = this.bounds.maxLat;
      if(!(testX < boundMaxLat)) {
         double boundMinLat = this.bounds.minLat;
         if(!(testX > boundMinLat)) {
            double boundMaxLng = this.bounds.maxLng;
            double testY = point.y;
            if(!(testY < boundMaxLng) && !(testY > this.bounds.minLng)) {
               // start of the test ray, just outside the bounds
               double rayX = boundMaxLat - (boundMinLat - boundMaxLat) / 1.0E7D;
               // With maxLat 10 and minLat 0, rayX is 10 + 1e-6. A zero deltaX makes the ray
               // vertical, so its slope and intercept are marked NaN instead.
               double deltaX = testX - rayX;
               double lineSlope;
               double lineIntercept;
               boolean isVertical;
               if(deltaX != 0.0D) {
                  lineSlope = (testY - boundMaxLng) / deltaX;
                  lineIntercept = boundMaxLng - lineSlope * rayX;
                  isVertical = false;
               } else {
                  lineSlope = Double.NaN;
                  lineIntercept = Double.NaN;
                  isVertical = true;
               }

               int crossings = 0;
               for(LineEquation edge : (ArrayList<LineEquation>) this.edges) {
                  GeoPoint intersection;
                  if(!isVertical && !edge.vertical) {
                     double edgeSlope = edge.slope;
                     // Solves lineSlope*x + lineIntercept = edgeSlope*x + edgeIntercept. For y =
                     // 2x + 1 and y = -x + 4, denom is 3, x = 1 and y = 3. Parallel lines give
                     // denom 0 and are skipped.
                     double denom = lineSlope - edgeSlope;
                     if(denom == 0.0D) {
                        continue;
                     }

                     double edgeIntercept = edge.intercept;
                     double x = (edgeIntercept - lineIntercept) / denom;
                     intersection = new GeoPoint(x, edgeSlope * x + edgeIntercept);
                  } else if(isVertical && !edge.vertical) {
                     double y = edge.slope * rayX + edge.intercept;
                     intersection = new GeoPoint(rayX, y);
                  } else {
                     // The edge is vertical here. A vertical ray is parallel to it and skipped;
                     // otherwise the crossing lies at the edge's x.
                     if(isVertical || !edge.vertical) {
                        continue;
                     }

                     double x = edge.start.x;
                     intersection = new GeoPoint(x, lineSlope * x + lineIntercept);
                  }

                  GeoPoint start = edge.start;
                  double minX = start.x;
                  GeoPoint end = edge.end;
                  double endX = end.x;
                  double maxX = minX > endX ? minX : endX;
                  if(!(minX < endX)) {
                     minX = endX;
                  }

                  double minY = start.y;
                  double endY = end.y;
                  double maxY = minY > endY ? minY : endY;
                  if(!(minY < endY)) {
                     minY = endY;
                  }

                  double intersectionX = intersection.x;
                  // A crossing counts only inside both the edge's box and the box between the ray
                  // start and the point. The limits are inclusive, so a crossing on a vertex
                  // shared by two edges is counted once per edge.
                  if(intersectionX >= minX && intersectionX <= maxX) {
                     double intersectionY = intersection.y;
                     if(intersectionY >= minY && intersectionY <= maxY
                           && (intersectionX >= (rayX < testX ? rayX : testX) && intersectionX <= (rayX > testX ? rayX : testX)
                           && intersectionY >= (boundMaxLng < testY ? boundMaxLng : testY) && intersectionY <= (boundMaxLng > testY ? boundMaxLng : testY))) {
                        ++crossings;
                     }
                  }
               }

               if(crossings % 2 != 0) {
                  return true;
               }
            }
         }
      }

      return false;
   }
}
