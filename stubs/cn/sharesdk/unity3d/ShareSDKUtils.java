// Stand-in for ShareSDK's Unity bridge (cn.sharesdk.unity3d.ShareSDKUtils): the sharing service is
// not reached; the call is logged.
package cn.sharesdk.unity3d;

import android.util.Log;

public class ShareSDKUtils {
	public static void prepare() {
		Log.i("ShareSDKUtils", "prepare");
	}
}
