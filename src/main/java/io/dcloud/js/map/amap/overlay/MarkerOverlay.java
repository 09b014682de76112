/*
 * Keeps the settings for one map marker and mirrors them onto an AMap Marker. Setters store each
 * value and, once addToMap has created the Marker, also push it to that Marker; before then the
 * values wait in fields until buildOptions reads them all at once. Icons follow a fixed
 * precedence: the frame list from setIcons, else the icon file, else the bundled point image. A
 * non-empty title is drawn as text beneath whichever single image is used. Snippet, drawable and
 * image path or data are kept for callers that render the info window content.
 */
package io.dcloud.js.map.amap.overlay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.CanvasHelper;
import io.dcloud.common.adapter.util.PlatformUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MarkerOverlay {
	private GeoPoint position;
	private IWebview webview;
	private String drawablePath;
	private String snippet;
	private String iconPath;
	private String imagePath;
	private String imageData;
	private String title;
	private String tag;
	private boolean draggable = false;
	private Marker marker;
	/**
	 * When non-null, this frame list wins over iconPath and the default icon, so setIconPath and
	 * setTitle stop replacing the marker's icon.
	 */
	ArrayList<BitmapDescriptor> icons;
	private int period;
	private boolean showInfoWindow = false;

	public MarkerOverlay(GeoPoint position, IWebview webview) {
		this.position = position;
		this.webview = webview;
	}

	public Marker getMarker() {
		return marker;
	}

	/**
	 * Remembers a bringToTop call made before the Marker exists, so addToMap can apply it right
	 * after creating the Marker.
	 */
	private boolean pendingToTop = false;

	/**
	 * Each call adds a new Marker built from the current fields and keeps only the newest one in
	 * marker.
	 */
	public void addToMap(MapView mapView) {
		marker = mapView.getMap().addMarker(buildOptions());
		if (pendingToTop) {
			bringToTop();
		}
	}

	public void setIconPath(String path) {
		this.iconPath = path;
		if (marker != null && icons == null) {
			marker.setIcon(iconPath != null ? createIcon(iconPath) : createDefaultIcon());
		}
	}

	/**
	 * The title is drawn into the icon bitmap, so a title change regenerates the single icon; with
	 * a frame list in icons, nothing on the map changes.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (marker != null && icons == null) {
			marker.setIcon(iconPath != null ? createIcon(iconPath) : createDefaultIcon());
		}
	}

	/**
	 * The point is converted at once, so passing null after the marker exists throws here.
	 */
	public void setPosition(GeoPoint position) {
		this.position = position;
		if (marker != null) {
			marker.setPosition(this.position.toLatLng());
		}
	}

	public void setDrawablePath(String path) {
		this.drawablePath = path;
	}

	public String getTag() {
		return this.tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
		if (marker != null) {
			marker.setSnippet(this.snippet);
		}
	}

	public String getSnippet() {
		return snippet;
	}

	private MarkerOptions buildOptions() {
		MarkerOptions options = new MarkerOptions();
		if (position != null) {
			options.position(position.toLatLng());
		}
		if (snippet != null) {
			options.snippet(snippet);
		}
		if (!TextUtils.isEmpty(title)) {
			options.title(title);
		}
		if (icons != null) {
			options.icons(icons);
			// Period is passed only when positive; otherwise the options keep their default.
			if (period > 0) {
				options.period(period);
			}
		} else if (iconPath != null) {
			options.icon(createIcon(iconPath));
		} else {
			options.icon(createDefaultIcon());
		}
		if(draggable){
			options.draggable(draggable);
		}
		
		return options;
	}

	/**
	 * Resolves path against the web page's URL. Without a title it wraps the loaded bitmap
	 * directly; with one it stacks the image above black 12sp text in a vertical LinearLayout and
	 * renders that view. An empty or null path gives null.
	 */
	public BitmapDescriptor createIcon(String path) {
		BitmapDescriptor result = null;

		if (!TextUtils.isEmpty(path)) {
			String iconFullPath = webview.obtainFrameView().obtainApp().convert2AbsFullPath(webview.obtainFullUrl(), path);
			if (TextUtils.isEmpty(title)) {  
				Bitmap bm = CanvasHelper.getBitmap(iconFullPath);
				return BitmapDescriptorFactory.fromBitmap(bm);
			} else {
				LinearLayout layout = new LinearLayout(webview.getActivity());
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				ImageView iconImage = new ImageView(webview.getActivity());
				iconImage.setImageBitmap(CanvasHelper.getBitmap(iconFullPath)); 
				TextView titleView = new TextView(webview.getActivity());
				titleView.setTextColor(Color.BLACK);
				titleView.setText(title);
				titleView.setTextSize(12);
				layout.addView(iconImage);
				layout.addView(titleView);
				result = BitmapDescriptorFactory.fromView(layout);
			}
		}
		return result;
	}

	public void hide() {
		if (marker != null) {
			this.marker.setVisible(false);
		}
	}

	public void show() {
		if (marker != null) {
			this.marker.setVisible(true);
		}
	}

	public void bringToTop() {
		if (marker != null) {
			this.marker.setToTop();
		} else {
			pendingToTop = true;
		}
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
		if(marker != null){
			marker.setDraggable(draggable);
		}
	}

	/**
	 * Builds a fresh frame list from every entry in the array, skipping an entry that cannot be
	 * read as a string. A non-positive period keeps the previous one. The live Marker is updated
	 * only when at least one frame was built, yet an empty array still leaves icons as an empty,
	 * non-null list.
	 */
	public void setIcons(JSONArray iconPaths, int period) {
		if (iconPaths != null) {
			icons = new ArrayList<BitmapDescriptor>();
			for (int i = 0; i < iconPaths.length(); i++) {
				try {
					icons.add(createIcon(iconPaths.getString(i)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (period > 0) {
				this.period = period;
			}
			if (icons.size() > 0) {
				if (marker != null) {
					marker.setIcons(icons);
					if (this.period > 0) {
						marker.setPeriod(this.period);
					}
				}
			}
		}
	}

	/**
	 * Bounds put the drawable's bottom centre on the anchor point: a 40 by 60 image gets (-20,
	 * -60, 20, 0). Returns null when no path is set or the load yields null.
	 */
	public Drawable getDrawable() {
		Drawable bd = null;
		if (drawablePath != null) {
			String backFullPath = webview.obtainFrameView().obtainApp().convert2AbsFullPath(webview.obtainFullUrl(), drawablePath);
			bd = CanvasHelper.getDrawable(backFullPath);
			if (bd != null) {
				int w = bd.getIntrinsicWidth();
				int h = bd.getIntrinsicHeight();
				bd.setBounds(-w / 2, -h, w / 2, 0);
			}
		}
		return bd;
	}

	/**
	 * Only stores the values and leaves the Marker untouched; showInfo later opens the window only
	 * if showInfoWindow was true.
	 */
	public void setInfo(String snippet, String drawablePath, boolean showInfoWindow) {
		this.snippet = snippet;
		this.drawablePath = drawablePath;
		this.showInfoWindow = showInfoWindow;
	}

	public void hideInfo() {
		if (marker != null) {
			marker.hideInfoWindow();
		}
	}

	public void showInfo() {
		if (showInfoWindow && marker != null) {
			marker.showInfoWindow();
		}
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getImageData() {
		return imageData;
	}

	public void loadImage(ImageView imageview) {
		Bitmap bm = CanvasHelper.getBitmap(webview.obtainFrameView().obtainApp().convert2AbsFullPath(webview.obtainFullUrl(), imagePath));
		imageview.setImageBitmap(bm);

		imageview.setBackgroundColor(Color.TRANSPARENT);
	}

	public void loadBase64Image(ImageView imageview) {
		// image data is a data URI; the payload follows the comma
		String[] strings = imageData.split(",");
		// Only the text after the first comma is decoded; input without a comma throws
		// ArrayIndexOutOfBoundsException.
		byte[] decodedString = Base64.decode(strings[1], Base64.NO_PADDING);
		Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		imageview.setImageBitmap(bitmap);
		imageview.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Loads the bundled point.png from platform resources and returns null when it cannot be
	 * decoded. A non-empty title gets the same icon-over-text layout as createIcon.
	 */
	private BitmapDescriptor createDefaultIcon() {
		Resources res = webview.getActivity().getResources();
		Bitmap bm = BitmapFactory.decodeResourceStream(res, null, PlatformUtil.getResInputStream("res/point.png"), null, null);
		if (bm != null) {
			if (!TextUtils.isEmpty(title)) {
				LinearLayout layout = new LinearLayout(webview.getActivity());
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				ImageView iconImage = new ImageView(webview.getActivity());
				iconImage.setImageBitmap(bm);
				TextView titleView = new TextView(webview.getActivity());
				titleView.setTextColor(Color.BLACK);
				titleView.setText(title);
				titleView.setTextSize(12);
				layout.addView(iconImage);
				layout.addView(titleView);
				return BitmapDescriptorFactory.fromView(layout);
			} else {
				return BitmapDescriptorFactory.fromBitmap(bm);
			}
		} else {
			return null;
		}
	}
}
