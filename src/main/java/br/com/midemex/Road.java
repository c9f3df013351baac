/*
 * Route data holder whose route and point arrays start empty rather than null, so readers can loop
 * before data is set.
 */
package br.com.midemex;

public class Road {
    public double[][] mRoute;
    public int mColor;
    public int mWidth;
    public Point[] mPoints;

    public Road() {
        mRoute = new double[0][];
        mPoints = new Point[0];
    }
}
