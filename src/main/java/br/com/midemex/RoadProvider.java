/*
 * Parses a KML route stream with a SAX parser into the handler's mRoad, and builds the Google Maps
 * directions URL that asks for KML output.
 */
package br.com.midemex;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class RoadProvider {

	public RoadProvider() {
	}

	public static Road getRoute(InputStream is) {
		KMLHandler handler = new KMLHandler();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Block DOCTYPE and external entities where the parser supports it
		try {
			// Each feature is set in its own try, so a parser that rejects one still gets the
			// others, and an unsupported feature never stops the parse.
			spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception e) {
		}
		try {
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
		// Any configuration, XML or read error prints its trace and yields null rather than a
		// partial route.
		try {
			SAXParser sp = spf.newSAXParser();
			sp.parse(is, handler);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return handler.mRoad;
	}

	/**
	 * Coordinates go in through Double.toString: from 1.5, 2.0 to 3.0, 4.25 gives
	 * "&saddr=1.5,2.0&daddr=3.0,4.25", followed by the fixed tail that ends in output=kml.
	 */
	public static String getUrl(double fromLat, double fromLon, double toLat, double toLon) {

		StringBuffer urlString = new StringBuffer();
		urlString.append("http://maps.google.com/maps?f=d&hl=en");
		urlString.append("&saddr=");
		urlString.append(Double.toString(fromLat));
		urlString.append(",");
		urlString.append(Double.toString(fromLon));
		urlString.append("&daddr=");
		urlString.append(Double.toString(toLat));
		urlString.append(",");
		urlString.append(Double.toString(toLon));
		urlString.append("&ie=UTF8&0&om=0&output=kml");
		return urlString.toString();
	}

}
