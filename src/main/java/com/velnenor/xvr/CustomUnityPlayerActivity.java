package com.velnenor.xvr;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The activity Unity runs in: hosts the Unity player and hands the controller's input to DS4.
 */
public class CustomUnityPlayerActivity extends UnityPlayerActivity {
	/** The DS4 motion report interval to ask for; -1 while unset. */
	static int sens_interval = -1;
	/** The time of the last captured touchpad event. */
	static long touchTimestamp;

	static void setPointerCapture(boolean capture) {
	}
}
