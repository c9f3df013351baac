package br.com.midemex.util;

/**
 * One polygon edge from start to end, as y = slope * x + intercept. A vertical edge has no slope
 * and is marked vertical instead.
 */
public final class LineEquation {
   public final GeoPoint start;
   public final GeoPoint end;
   public final double slope;
   public final double intercept;
   public final boolean vertical;

   public LineEquation(GeoPoint start, GeoPoint end) {
      this.start = start;
      this.end = end;
      double deltaX = end.x - start.x;
      if(deltaX != 0.0D) {
         this.slope = (end.y - start.y) / deltaX;
         this.intercept = start.y - this.slope * start.x;
         this.vertical = false;
      } else {
         this.slope = Double.NaN;
         this.intercept = Double.NaN;
         this.vertical = true;
      }
   }
}
