// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// A feature whose actions are its public methods (IWebview, JSONArray).
package io.dcloud.common.DHInterface;

import android.util.Log;

import org.json.JSONArray;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class StandardFeature implements IFeature {
	@Override
	public String execute(IWebview webview, String action, String[] params) {
		Method method;
		try {
			method = getClass().getMethod(action, IWebview.class, JSONArray.class);
		} catch (NoSuchMethodException e) {
			Log.w("StandardFeature", getClass().getName() + " has no action " + action);
			return null;
		}
		try {
			Object result = method.invoke(this, webview, new JSONArray(Arrays.asList(params)));
			return result == null ? null : result.toString();
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void init(AbsMgr mgr, String name) {
	}

	@Override
	public void dispose(String name) {
	}
}
