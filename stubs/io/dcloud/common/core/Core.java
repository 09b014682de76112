// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// The core: creates the features registered in assets/data/dcloud_properties.xml, runs the pages'
// bridge calls on them, and hands the host activity's events to the web apps it started.
package io.dcloud.common.core;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Core extends AbsMgr implements ICore {
	private static final String TAG = "H5+Core";
	final Context context;
	/** The registered features by name. */
	public final Map<String, IFeature> features = new LinkedHashMap<String, IFeature>();
	final List<WebApp> apps = new ArrayList<WebApp>();

	public Core(Context context) {
		this.context = context;
	}

	public void loadFeatures() {
		try (InputStream in = context.getAssets().open("data/dcloud_properties.xml")) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
					addFeature(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read data/dcloud_properties.xml", e);
		}
	}

	private void addFeature(String name, String className) {
		try {
			IFeature feature = (IFeature) Class.forName(className).getDeclaredConstructor().newInstance();
			feature.init(this, name);
			features.put(name, feature);
		} catch (ReflectiveOperationException e) {
			Log.w(TAG, "feature " + name + " not loaded: " + e);
		}
	}

	/** A page's bridge call: the feature's action with the page's arguments. */
	public String exec(IWebview webview, String feature, String action, JSONArray args) {
		IFeature f = features.get(feature);
		if (f == null) {
			throw new IllegalArgumentException("no feature " + feature);
		}
		String[] params = new String[args.length()];
		for (int i = 0; i < params.length; i++) {
			params[i] = args.optString(i);
		}
		return f.execute(webview, action, params);
	}

	public boolean dispatch(SysEventType type, Object args) {
		boolean handled = false;
		for (WebApp app : new ArrayList<WebApp>(apps)) {
			handled |= app.dispatch(type, args);
		}
		return handled;
	}

	public void stop() {
		for (WebApp app : apps) {
			app.stop();
		}
	}
}
