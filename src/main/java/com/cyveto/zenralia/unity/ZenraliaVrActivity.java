package com.cyveto.zenralia.unity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The Unity VR activity: shows the Unity player, which DCloudUnityActivity reaches through
 * getUnityPlayer().
 */
public class ZenraliaVrActivity extends UnityPlayerActivity {

	public UnityPlayer getUnityPlayer() {
		return mUnityPlayer;
	}
}
