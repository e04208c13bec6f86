// Stand-in for Unity's com.unity3d.player.UnityPlayer: Unity is not rebuilt here.
// It holds the game's activity and prints each message that the plug-in sends to Unity's C#.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /**
     * Stays null until assigned, whereas Unity sets it.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
