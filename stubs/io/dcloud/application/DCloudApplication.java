// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// The runtime's Application: the host app's application class extends it; it sets up nothing here.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
