// Stand-in for the H5+ web-app runtime (io.dcloud): the runtime and its web engine are not rebuilt.
// Loads the images a page names by file path.
package io.dcloud.common.adapter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public class CanvasHelper {
	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Drawable getDrawable(String path) {
		return Drawable.createFromPath(path);
	}
}
