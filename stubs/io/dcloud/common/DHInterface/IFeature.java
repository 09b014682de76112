// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// A native feature that pages call through the bridge; the runtime creates the features registered in
// assets/data/dcloud_properties.xml.
package io.dcloud.common.DHInterface;

public interface IFeature {
	/** Runs action for the page; the answer goes back to the page. */
	String execute(IWebview webview, String action, String[] params);

	void init(AbsMgr mgr, String name);

	void dispose(String name);
}
