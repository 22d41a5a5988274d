/*
 * Stand-in for Unity's player class (Unity is the host program and is not served). It keeps and
 * prints each message that the plug-in sends to a Unity GameObject.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Each message sent, as {gameObject, method, text}, oldest first. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String text) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, text});
        }
        System.out.println("Unity <- " + gameObject + "." + method + "(" + text + ")");
    }
}
