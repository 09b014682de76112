// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// The window a page is shown in.
package io.dcloud.common.DHInterface;

public interface IFrameView {
	IApp obtainApp();
}
