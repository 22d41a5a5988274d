package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;

/**
 * Handles one push message (extras msg, m_qid and state): the game's subclass posts it as a
 * notification that opens the launcher activity, or, with custom handling on, the message
 * center's listeners get it on the main thread.
 */
public abstract class IGGGCMIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        final String msg = intent.getStringExtra("msg");
        final String messageId = intent.getStringExtra("m_qid");
        final String state = intent.getStringExtra("state");
        if (IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(this)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    IGGNotificationMessageCenter.sharedInstance().dispatch(IGGSDKConstant.PushMessageBusinessType.SDK,
                            new IGGPushCommonMessageInfo(messageId, state), msg);
                }
            });
            return;
        }
        try {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            generateNotification(this, msg, messageId, state, Class.forName(launch.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected abstract String notificationTitle(Context context);

    protected abstract int notificationIcon(Context context);

    protected abstract void generateNotification(Context context, String msg, String messageId, String messageState,
                                                 Class<?> forActivity);
}
