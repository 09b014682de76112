/*
 * Checks the map overlay classes against a MapView. MarkerOverlay, PolylineOverlay and
 * PolygonOverlay take their settings before addToMap and pass them to the map object they create.
 * MarkerOverlay keeps changing its marker after it is placed. Starting DCloudUnityActivity2 sets
 * WebappModeListener.app, which supplies the IWebview that the marker overlays need.
 */
package io.dcloud.js.map.amap.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.ralvenex.avr.DCloudUnityActivity2;
import com.ralvenex.avr.WebappModeListener;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.core.WebApp;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
	private IWebview webview;
	private MapView mapView;

	@Before
	public void startWebApp() {
		DCloudUnityActivity2 activity = Robolectric.buildActivity(DCloudUnityActivity2.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Read after idling because the app is set during start-up.
		webview = ((WebApp) WebappModeListener.app).webview;
		mapView = new MapView(activity);
	}

	private ArrayList<GeoPoint> threePoints() {
		return new ArrayList<GeoPoint>(Arrays.asList(new GeoPoint("1", "2"), new GeoPoint("3", "4"), new GeoPoint("5", "6")));
	}

	@Test
	public void overlaysReachTheMapWithWhatWasSet() {
		MarkerOverlay overlay = new MarkerOverlay(new GeoPoint("39.9", "116.4"), webview);
		overlay.setTitle("Tiananmen");
		overlay.setSnippet("Beijing");
		overlay.addToMap(mapView);
		Marker marker = mapView.getMap().getMarkers().get(0);
		assertSame(overlay.getMarker(), marker);
		assertEquals(39.9, marker.getPosition().latitude, 1e-5);
		assertEquals(116.4, marker.getPosition().longitude, 1e-5);
		assertEquals("Beijing", marker.getSnippet());
		// hide and show act on the marker that is already on the map.
		overlay.hide();
		assertFalse(marker.isVisible());
		overlay.show();
		assertTrue(marker.isVisible());
		// setPosition moves the marker that is already placed.
		overlay.setPosition(new GeoPoint("30", "120"));
		assertEquals(30, marker.getPosition().latitude, 1e-5);

		PolylineOverlay polyline = new PolylineOverlay(threePoints());
		// Color and opacity are set separately. 0xFF0000 at opacity 0.5 gets alpha 0x7F (0.5 × 255
		// = 127.5 ends as 127), giving 0x7FFF0000.
		polyline.setColor(0xFF0000);
		polyline.setOpacity(0.5f);
		polyline.addToMap(mapView);
		assertEquals(3, mapView.getMap().getPolylines().get(0).getPoints().size());
		assertEquals(0x7FFF0000, mapView.getMap().getPolylines().get(0).getColor());

		PolygonOverlay polygon = new PolygonOverlay(threePoints());
		polygon.setFillColor(0x00FF00);
		// Opacity 0 gives a zero alpha byte, so the fill color is 0x0000FF00.
		polygon.setFillOpacity(0);
		polygon.addToMap(mapView);
		assertEquals(0x0000FF00, mapView.getMap().getPolygons().get(0).getFillColor());
	}

	@Test
	public void titleAndIconChangesKeepDefaultAndAnimatedIcons() throws Exception {
		MarkerOverlay overlay = new MarkerOverlay(new GeoPoint("39.9", "116.4"), webview);
		overlay.addToMap(mapView);
		Marker marker = overlay.getMarker();
		overlay.setTitle("A");
		// A title change alone keeps the single default icon.
		assertEquals(1, marker.getIcons().size());
		// Once two animated icons are set, neither a new title nor setIconPath replaces them, and
		// two icons remain.
		overlay.setIcons(new JSONArray(Arrays.asList("a.png", "b.png")), 5);
		overlay.setTitle("B");
		overlay.setIconPath("c.png");
		assertEquals(2, marker.getIcons().size());
		// no marker yet: showInfo does nothing
		MarkerOverlay unplaced = new MarkerOverlay(new GeoPoint("1", "2"), webview);
		unplaced.setInfo("s", null, true);
		unplaced.showInfo();
	}
}
