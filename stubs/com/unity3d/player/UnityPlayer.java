// Stand-in for the Unity engine's player class (Unity is not rebuilt here): only the field that
// the plug-ins read. Unity sets it to the game's running activity; the example and tests set it.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
