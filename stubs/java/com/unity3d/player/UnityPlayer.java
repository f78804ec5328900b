// Stand-in for the Unity engine's player view (com.unity3d.player): no engine, no drawing.
// It records currentActivity and prints each UnitySendMessage, so that a host driver or a test
// can see what the Java side tells Unity.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.concurrent.LinkedBlockingQueue;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every message sent, as {gameObject, method, payload}, in order; safe from any thread. */
    public static final LinkedBlockingQueue<String[]> messages = new LinkedBlockingQueue<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        messages.add(new String[]{gameObject, method, payload});
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + payload);
    }
}
