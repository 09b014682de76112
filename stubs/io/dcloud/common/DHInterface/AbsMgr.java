// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// The runtime's manager that creates the features and hands itself to each at init.
package io.dcloud.common.DHInterface;

public abstract class AbsMgr {
}
