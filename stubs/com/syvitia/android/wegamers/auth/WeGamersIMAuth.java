/*
 * Stand-in for the WeGamers app's auth entry (WeGamers is another app and is not served): it
 * keeps and prints each answer that the game gives it.
 */
package com.syvitia.android.wegamers.auth;

public class WeGamersIMAuth {
    public static int lastResult = -1;
    public static AuthInfo lastInfo;

    public static synchronized void responseAuthResult(int result, AuthInfo info) {
        lastResult = result;
        lastInfo = info;
        System.out.println("WeGamers <- auth result " + result + " " + info);
    }
}
