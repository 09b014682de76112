package com.zenralia.sdk.pay.widget.utils;

import com.zenralia.sdk.pay.widget.ZenraliaPaySdkCanvas;

public class CrashUtils {

	/**
	 * Scales the size by the gaze point trackerXY. Returns 1 inside the cancel button, 2
	 * inside confirm, else 0. Bounds are exclusive, so a point on an edge is no button. Where the
	 * buttons overlap, cancel wins.
	 */
	public static int  crashButton(float width,float height){		
		int btnSelected = 0;
		float screenMouseX = width * ZenraliaPaySdkCanvas.trackerXY[0];
		float screenMouseY = height * ZenraliaPaySdkCanvas.trackerXY[1];
		if (screenMouseX > ZenraliaPaySdkCanvas.btnCancelLeft && screenMouseX < ZenraliaPaySdkCanvas.btnCancelRight
				&& screenMouseY > ZenraliaPaySdkCanvas.btnCancelTop && screenMouseY < ZenraliaPaySdkCanvas.btnCancelBottom) {
	        
			btnSelected = 1;
	    }
	    else if(screenMouseX > ZenraliaPaySdkCanvas.btnConfirmLeft && screenMouseX < ZenraliaPaySdkCanvas.btnConfirmRight
                && screenMouseY > ZenraliaPaySdkCanvas.btnConfirmTop && screenMouseY < ZenraliaPaySdkCanvas.btnConfirmBottom){
	        
			btnSelected = 2;
    	}
		return btnSelected;
	}
}
