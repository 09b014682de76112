/*
 * Holds the vertices and the stroke and fill styling for one AMap polygon. Setters store a value
 * and, once addToMap has created the Polygon, apply it to that Polygon too; buildOptions uses the
 * same fields for the first draw. Colors are kept as RGB plus a separate opacity, combined by
 * withAlpha on every use. By default the outline is opaque black and 5 wide, and the fill is fully
 * transparent.
 */
package io.dcloud.js.map.amap.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class PolygonOverlay {
	private ArrayList<GeoPoint> points;
	private int strokeColor = 0xFF000000;
	private float strokeOpacity = 1;
	private float strokeWidth = 5;
	private int fillColor = 0x00000000;
	private float fillOpacity = 0;
	Polygon polygon = null;

	public PolygonOverlay(ArrayList<GeoPoint> points) {
		this.points = points;
	}

	public Polygon getPolygon() {
		return this.polygon;
	}

	public void addToMap(MapView mapView) {
		AMap aMap = mapView.getMap();
		polygon = aMap.addPolygon(buildOptions());
	}

	public void setPoints(ArrayList<GeoPoint> points) {
		this.points = points;
		if (polygon != null) {
			polygon.setPoints(buildPoints());
		}
	}

	public void setStrokeColor(int color) {
		// Adds an opaque alpha to an RGB value, so 0x0000FF becomes 0xFF0000FF; withAlpha later
		// replaces that top byte with strokeOpacity.
		strokeColor = color + 0xFF000000;
		if (polygon != null) {
			polygon.setStrokeColor(withAlpha(strokeColor, this.strokeOpacity));
		}
	}

	public void setStrokeOpacity(float opacity) {
		this.strokeOpacity = opacity;
		if (polygon != null) {
			polygon.setStrokeColor(withAlpha(strokeColor, this.strokeOpacity));
		}
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		if (polygon != null) {
			polygon.setStrokeWidth(this.strokeWidth);
		}
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor | 0xFF000000;
		if (polygon != null) {
			polygon.setFillColor(withAlpha(this.fillColor, fillOpacity));
		}
	}

	public void setFillOpacity(float fillOpacity) {
		this.fillOpacity = fillOpacity;
		if (polygon != null) {
			polygon.setFillColor(withAlpha(fillColor, this.fillOpacity));
		}
	}

	private PolygonOptions buildOptions() {
		PolygonOptions polygonOptions = new PolygonOptions();
		polygonOptions.addAll(buildPoints());
		polygonOptions.strokeColor(withAlpha(strokeColor, strokeOpacity));
		polygonOptions.fillColor(withAlpha(fillColor, fillOpacity));
		polygonOptions.strokeWidth(strokeWidth);
		return polygonOptions;
	}

	/**
	 * A null or empty point list yields an empty list rather than null.
	 */
	private List<LatLng> buildPoints() {
		List<LatLng> latLngs = new ArrayList<LatLng>();
		if (points != null && !points.isEmpty()) {
			for (GeoPoint point : points) {
				latLngs.add(point.toLatLng());
			}
		}
		return latLngs;
	}

	/**
	 * Opacity is scaled to 0-255 and set as the top byte, replacing the color's own alpha. For
	 * example, 0.5 with 0xFF0000FF gives 0x7F000000 + 0xFF = 0x7F0000FF.
	 */
	private int withAlpha(int color, double alpha) {
		// The cast truncates, so opacity 1 gives 255 and 0 gives 0.
		int newColor = (int) (alpha * 0xFF) << 24;
		newColor += color & 0x00FFFFFF;
		return newColor;
	}
}
