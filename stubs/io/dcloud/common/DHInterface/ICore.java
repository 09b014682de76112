// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// The runtime's core, handed to its status listener.
package io.dcloud.common.DHInterface;

public interface ICore {
	interface ICoreStatusListener {
		void onCoreReady(ICore coreHandler);

		void onCoreInitEnd(ICore coreHandler);

		boolean onCoreStop();
	}
}
