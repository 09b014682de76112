/*
 * Holds the points, color, opacity and width of one AMap polyline and draws it through addToMap.
 * Setters store a value and, once the Polyline exists, apply it right away. Color and opacity are
 * stored apart and merged by withAlpha. Defaults are opaque black at width 5.
 */
package io.dcloud.js.map.amap.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class PolylineOverlay {
	private ArrayList<GeoPoint> points;
	private int color = 0xFF000000;
	private float opacity = 1f;
	private int width = 5;
	Polyline polyline = null;

	public PolylineOverlay(ArrayList<GeoPoint> points) {
		this.points = points;
	}

	public Polyline getPolyline() {
		return polyline;
	}

	/**
	 * Each call adds a new Polyline and keeps only the newest one in polyline.
	 */
	public void addToMap(MapView mapView) {
		AMap aMap = mapView.getMap();
		polyline = aMap.addPolyline(buildOptions());
	}

	/**
	 * Null or empty points give an empty list.
	 */
	private List<LatLng> buildPoints() {
		List<LatLng> latLngs = new ArrayList<LatLng>();
		if (points != null && !points.isEmpty()) {
			for (GeoPoint point : this.points) {
				latLngs.add(point.toLatLng());
			}

		}
		return latLngs;
	}

	public void setPoints(ArrayList<GeoPoint> points) {
		this.points = points;
		if (polyline != null) {
			polyline.setPoints(buildPoints());
		}
	}

	public void setColor(int color) {
		// stored opaque; the opacity sets the alpha
		this.color = color | 0xFF000000;
		if (polyline != null) {
			polyline.setColor(withAlpha(this.color, opacity));
		}
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
		if (polyline != null) {
			polyline.setColor(withAlpha(this.color, this.opacity));
		}
	}

	public void setWidth(int width) {
		this.width = width;
		if (polyline != null) {
			polyline.setWidth(this.width);
		}
	}

	private PolylineOptions buildOptions() {
		PolylineOptions options = new PolylineOptions();
		options.width(width);
		// At full opacity the stored color is used as is, which is already opaque after setColor.
		// Any other value replaces its alpha, so 0.5 gives 0x7F.
		if (opacity != 1) {
			options.color(withAlpha(color, opacity));
		} else {
			options.color(color);
		}
		options.addAll(buildPoints());
		return options;
	}

	/**
	 * The alpha is scaled to 0-255, shifted to the top byte and added to the color's RGB. For
	 * example, 0.25 gives 63 << 24 = 0x3F000000 added to the color's RGB.
	 */
	private int withAlpha(int color, double alpha) {
		int newColor = (int) (alpha * 0xFF) << 24;
		newColor += color & 0x00FFFFFF;
		return newColor;
	}
}
