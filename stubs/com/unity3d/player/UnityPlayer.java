// Stand-in for the Unity engine's player, which is not served here: it logs, under the tag
// "Unity", each message that the engine would deliver to a game object.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + " " + message);
    }
}
