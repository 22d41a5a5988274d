package com.syvitia.sdk.push;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * The receiver of push broadcasts; the game's subclass hands each to its intent service.
 */
public abstract class IGGGcmBroadcastReceiver extends WakefulBroadcastReceiver {
}
