/*
 * Static helpers that take a uid from an Intent, read manifest meta-data, convert dp to px, read
 * this app's version name, map status codes to Chinese messages, and open activities in an
 * external package. Both startMjAppActivity overloads first ask checkMjApp which of two package
 * names is installed. If neither is, they start ZenraliaPayValidationSingleActivity with msgKey
 * "installation". Otherwise they start AIDLService in this app and then the target activity,
 * passing this app's package name. Launch failures are caught and printed, so callers get no
 * signal back.
 */
package com.zenralia.sdk.pay.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zenralia.sdk.pay.i18n.MjI18N;
import com.zenralia.sdk.pay.service.AIDLService;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationActivity;
import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

public class MjPaySdkUtil {
	
	//从Intent获取有效的uid
	public static String getUidFromIntent(Intent intent){
		String result = "";
		if(null == intent){
			return "";
		}
		
		// A uid is accepted only when a non-empty "glassversion" extra is present, and null or
		// "-1" both become ""; for example glassversion "x" with uid "-1" yields "".
		String glassversion = intent.getStringExtra("glassversion");
		if (null != glassversion && !"".equals(glassversion)) {
			String uid = intent.getStringExtra("uid");
			if (null == uid) {
				uid = "";
			} else if ("-1".equals(uid)) {
				uid = "";
			}
			result = uid;
		}
		
		return result;
	}
	
	public static String getCustomMetaData(Context context,String key){
		String datas = "";
			Object tmpkyInfo = null;
			try {
				// Any failure, including a package with no meta-data bundle, ends in the catch and
				// returns "". A non-string value is turned into text, so integer meta-data 123
				// returns "123".
				ApplicationInfo appInfo = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				tmpkyInfo = appInfo.metaData.get(key);
				if (null != tmpkyInfo){
					datas = tmpkyInfo.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
		}
		
		return datas;
	}
	
	public static int dip2px(Context context,float dpValue) {
		 final float scale = context.getResources().getDisplayMetrics().density;
		 // Adding 0.5 before the int cast rounds positive values to nearest; for example 3dp at
		 // density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
		 return (int) (dpValue * scale + 0.5f);
	}
	
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception pe) {
			pe.printStackTrace();
		}
		// Returns "" if the package lookup throws.
		return versionName;
	}
	
	public static String buildPayMsg(String msgKey) {
		return MjI18N.getInstance().getPayMsgI18NString(msgKey);
	}
	
	// 未知的code原样返回
	public static String translateCodeToString(String code) {
		// Codes not listed below are returned unchanged, and null becomes "".
		String retStr = code;
		if (null == code){
			retStr = "";
		} else if (code.equals("00000")) {
			retStr = "网络异常";
		} else if (code.equals("10000")) {
			retStr = "登录成功";
		} else if (code.equals("10001")) {
			retStr = "用户未登录";
		} else if (code.equals("11000")) {
			retStr = "商户验证成功";
		} else if (code.equals("11001")) {
			retStr = "商户验证失败";
		} else if (code.equals("11002")) {
			retStr = "商户验证参数错误或请求过期";
		} else if (code.equals("11003")) {
			retStr ="商户未验证";
		} else if (code.equals("12000")) {
			retStr = "支付成功";
		} else if (code.equals("12001")) {
			retStr = "支付失败";
		} else if (code.equals("12002")) {
			retStr = "魔豆不足";
		} else if (code.equals("12003")) {
			retStr = "魔币不足";
		} else if (code.equals("12004")) {
			retStr = "测试支付成功";
		} else if (code.equals("13000")) {
			retStr = "获取数据成功";
		} else if (code.equals("13001")) {
			retStr = "获取数据失败";
		} else if (code.equals("14000")) {
			retStr = "获取token成功";
		} else if (code.equals("14001")) {
			retStr = "获取token失败";
		} else if (code.equals("14002")) {
			retStr = "用户取消支付操作";
		}
		return retStr;
	}
	
	/**
	 * 启动我魔镜中的指定界面，未安装我魔镜时提示安装
	 */
	public static void startMjAppActivity(Context context,String activityPath,boolean byUnity){
		// Returns silently on a null context or an empty path.
		if ((context == null) || (activityPath == null)
				|| ("".equals(activityPath))) {
			return;
		}
		

		String mjPackname = checkMjApp(context);
		if (null == mjPackname || "".equals(mjPackname)) {
			// 提示安装
			notifyTheInstallation(context, mjPackname, activityPath,byUnity);
			return;
		}
		Intent mjAidlIntent = new Intent(context.getApplicationContext(),
				AIDLService.class);
		// The AIDL service is started in this app before the external activity opens.
		context.getApplicationContext().startService(mjAidlIntent);
		try {
			Intent mjIntent =  new Intent();
			ComponentName cn = new ComponentName(mjPackname,activityPath);
			mjIntent.setComponent(cn);
			mjIntent.setAction(Intent.ACTION_VIEW);
			mjIntent.putExtra("packageName", context.getPackageName());
			// A missing target activity throws inside the try, and the error is only printed.
			context.startActivity(mjIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 启动我魔镜中的指定界面并传入金额和屏幕类型，未安装我魔镜时提示安装
	 */
	public static void startMjAppActivity(Context context,String activityPath,boolean byUnity,String price,String screenType){
		if ((context == null) || (activityPath == null)
				|| ("".equals(activityPath))) {
			return;
		}
		
		Intent mjIntent = new Intent();

		String mjPackname = checkMjApp(context);
		if (null == mjPackname || "".equals(mjPackname)) {
			// 提示安装
			notifyTheInstallation(context, mjPackname,
					ZenraliaPayValidationActivity.class.getName(),byUnity);
			return;
		}
		Intent mjAidlIntent = new Intent(context.getApplicationContext(),
				AIDLService.class);
		context.getApplicationContext().startService(mjAidlIntent);
		try {
			mjIntent.putExtra("packageName", context.getPackageName());
			mjIntent.putExtra("sum", price);
			mjIntent.putExtra("screenType", screenType);
			// checkMjApp runs a second time, and it picks the same package if nothing was
			// installed or removed in between.
			mjIntent.setClassName(checkMjApp(context), activityPath);
			context.startActivity(mjIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	private static void notifyTheInstallation(Context context,String packageName,String activityPath,boolean isUnity){
		// The activity is started from the caller's context; isUnity is passed through as an
		// extra.
		if (null == activityPath){
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context.getApplicationContext(),ZenraliaPayValidationSingleActivity.class);
		intent.putExtra("msgKey", "installation");
		intent.putExtra("isUnity",isUnity);
		context.startActivity(intent);
	}
	
	//检测是否安装了我魔镜
	private static String checkMjApp(Context context) {
		String packageName = null;
		// The first package name is tried, then the second. The result is null if neither is
		// installed; for example, when only the second is present, its name is returned.
		try {
			packageName = "com.cyveto.mj";
			context.getPackageManager().getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			packageName = "com.cyveto.mj.mini";
			try {
				context.getPackageManager().getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
				packageName = null;
			}

		}

		return packageName;

	}

	/**
	 * 跳转到我魔镜下载页面
	 */
	public static void downloadMjApp(Context context) {
		// startActivity throws if no app can handle ACTION_VIEW for this URI, and nothing here
		// catches it.
		Uri uri = Uri.parse("http://download.example/");
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
}
