// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// Told of a web app's loading: -1 the page's webview is ready (args: the IWebview), 0 loading starts,
// 3 progress (args: percent), 1 loading is done.
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {
	Object onCallBack(int pType, Object pArgs);
}
