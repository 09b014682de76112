/*
 * PandoraEntry activity that runs the DCloud web app runtime on its own. onCreate stores the
 * instance in a static field. The menu key also starts the camera, which saves a photo to a fixed
 * file. initUnity opens DCloudUnityActivity2, with or without a widget string.
 */
package com.ralvenex.avr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

public class SDK_Runtime extends  PandoraEntry  {

	protected static SDK_Runtime instance;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("#####","SDK_Runtime onCreate!!!!");
		Log.d("#####","SDK_Runtime onCreate!!!!");
		// The static field holds the most recently created instance and is never cleared in this
		// class.
		instance = this;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The base handling runs first, and its result is returned unchanged even when the menu
    	// key also starts the camera.
    	boolean result=super.onKeyDown(keyCode, event);
    	if(keyCode==KeyEvent.KEYCODE_MENU){//menu键启动拍照
    		// Registers an onActivityResult listener that unpacks the request and result codes
    		// from the Object[] args and returns false.
    		SDK.obtainCurrentApp().registerSysEventListener(new ISysEventListener() {
        		@Override
        		public boolean onExecute(SysEventType type, Object args) {
        			int requestCode=(Integer)((Object[])args)[0];
					int resultCode=(Integer)((Object[])args)[1];

            		return false;
        		}
        		}, ISysEventListener.SysEventType.onActivityResult);

    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
    		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/t/1.png")));
        	startActivityForResult(intent,110);
    	}
    	
    	
        return result;
    }

	public static void invokeUnity()
	{
		Log.d("###  ","invokeUnity  !!!");
	}

	public void initUnity()
	{
		Log.d("###","apicloud start intent DCloudUnityActivity  !!!");
		Intent intent=new Intent(this,DCloudUnityActivity2.class);

		startActivity(intent);
		Log.d("###  ","apicloud finish start intent DCloudUnityActivity!!!");
	}

	public void initUnity(String widgetinfo)
	{
		Log.d("###  ","apicloud start intent DCloudUnityActivity  !!!");
		Intent intent=new Intent(this,DCloudUnityActivity2.class);
		intent.putExtra("extra_data",widgetinfo);
		startActivity(intent);
		Log.d("###  ","apicloud finish start intent DCloudUnityActivity!!!");
	}
}
