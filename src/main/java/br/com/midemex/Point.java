/*
 * Holds one latitude and longitude pair as package-visible double fields.
 */
package br.com.midemex;

public class Point {
	double mLatitude;
	double mLongitude;
}
