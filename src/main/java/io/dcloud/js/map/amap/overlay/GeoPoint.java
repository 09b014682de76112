/*
 * Parses a latitude and longitude from strings into floats, and converts the pair into the AMap
 * types used for map drawing (LatLng) and for search calls (LatLonPoint).
 */
package io.dcloud.js.map.amap.overlay;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class GeoPoint {
	private float lng;
	private float lat;

	/**
	 * The constructor takes latitude first, then longitude. Float.parseFloat throws
	 * NumberFormatException on non-numeric text, so bad input fails here.
	 */
	public GeoPoint(String latitude, String longitude) {
		this.lng = Float.parseFloat(longitude);
		this.lat = Float.parseFloat(latitude);
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

	public LatLng toLatLng() {
		try {
			return new LatLng(lat, lng);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// fall back to a fixed default location
			return new LatLng(39.90403, 116.407525);
		}
	}

	public LatLonPoint toLatLonPoint() {
		try {
			return new LatLonPoint(lat, lng);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			// fall back to a fixed default location
			return new LatLonPoint(39.90403, 116.407525);
		}
	}
}
