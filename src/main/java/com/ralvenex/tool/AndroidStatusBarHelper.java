/*
 * Stores the Activity given to SetMainActivity in a static field, so it is shared process-wide and
 * replaced by each later call.
 */
package com.ralvenex.tool;

import android.app.Activity;

public class AndroidStatusBarHelper {
	 static  Activity mainactivity;
 
    public static void SetMainActivity(Activity activity){
    	mainactivity = activity;
    }
    
    public static void SetTranStatusBar(){
    }
    
    public static void SetNoneStatusBar(){
    }
}
