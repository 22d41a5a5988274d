/*
 * Logs the msg and m_qid extras of a push broadcast and hands the intent to GCMIntentDemoService,
 * queued as work on Android O and later and started as a wakeful service on older versions.
 */
package com.syvitia.sdkbusiness;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.syvitia.sdk.push.IGGGcmBroadcastReceiver;

public class GCMBroadcastReceiver extends IGGGcmBroadcastReceiver {
    private static final String TAG = "GcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "--------onReceive------");
        String msg = intent.getExtras().getString("msg");
        String qid = intent.getExtras().getString("m_qid");
        Log.e(TAG, "msg:" + msg + ",qid:" + qid);
        // From O on, background service starts are restricted, so the work is queued as a job
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            GCMIntentDemoService.enqueueWork(context, intent);
        } else {
            ComponentName comp = new ComponentName(context.getPackageName(),
                    GCMIntentDemoService.class.getName());
            // The intent is retargeted at the service before startWakefulService, inherited from
            // the base receiver, is called.
            startWakefulService(context, intent.setComponent(comp));
        }
    }
}
