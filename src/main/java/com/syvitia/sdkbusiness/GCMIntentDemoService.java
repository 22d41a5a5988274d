/*
 * Push intent service that turns a received message into a system notification which opens
 * forActivity with messageId and messageState extras. The title comes from the application label
 * and the icons from drawable resources. The notification is built one of three ways by API level:
 * a channel-based builder above N_MR1, Notification.Builder above KITKAT, and a bare Notification
 * filled through reflection below that. The notification id is parsed from messageId, so a message
 * with the same id replaces the earlier notification. enqueueWork queues work for this service
 * under JOB_ID.
 */
package com.syvitia.sdkbusiness;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.syvitia.sdk.push.IGGGCMIntentService;
import com.syvitia.sdk.push.IGGGCMPushNotification;

import igg.com.iggsdkbusiness.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GCMIntentDemoService extends IGGGCMIntentService {

    /**
     * Passed as the job id for every work item enqueued for this service.
     */
    static final int JOB_ID = 10111;

    @Override
    protected String notificationTitle(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label is not a string resource, so the plain nonLocalizedLabel is
        // used instead.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    @Override
    protected int notificationIcon(Context context) {
        return R.drawable.pushnotification_icon;
    }

    /**
     * Not an override; used only as the status-bar icon on the channel path.
     */
    protected int smallIcon(Context context) {
        return R.drawable.statusbar_icon;
    }

    /**
     * Create a notification with a default title and icon.
     */
    @Override
    protected void generateNotification(Context context,
                                        String msg, String messageId, String messageState, Class<?> forActivity) {
        int icon = notificationIcon(context);
        // notificationTitle return a title
        String titleName = notificationTitle(context);

        Intent notificationIntent = new Intent(context, forActivity);

        Bundle extras = new Bundle();
        extras.putString("messageId", messageId);
        extras.putString("messageState", messageState);
        notificationIntent.putExtras(extras);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of forActivity at the top and
        // delivers the new intent to it rather than creating another.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent whose extras are replaced, so tapping an older notification opens with the
        // newest messageId.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The intent with its extras is handed to the push SDK before any notification is shown.
        IGGGCMPushNotification.onMessage(notificationIntent);
        int sdkVersion = Build.VERSION.SDK_INT;
        // Above N_MR1 means Android O or later, where a notification must name a channel.
        if (sdkVersion > Build.VERSION_CODES.N_MR1) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "1";
            String channelName = "Channel1";
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);// Set notification cue lamp color
            notificationChannel.setShowBadge(true);// Display Notification Dot
            // Runs on every message; creating a channel whose id already exists keeps the existing
            // channel.
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(context, channelId);
            // Uses the service's own resources rather than those of the context argument.
            Resources res = getResources();

            Bitmap bt = BitmapFactory.decodeResource(res, notificationIcon(context));
            // The small icon in the status bar
            builder.setSmallIcon(smallIcon(context))
                    .setLargeIcon(bt)
                    .setContentIntent(intent)
                    .setContentTitle(titleName)
                    .setContentText(msg)
                    .setNumber(3);
            // The id is the second ':'-separated part, e.g. "q:1057" gives 1057; a messageId
            // without ':' or with a non-numeric second part throws here.
            notificationManager.notify(Integer.parseInt(messageId.split(":")[1]), builder.build());
        } else {
            Notification notification = null;
            // Version between 4.40 and 8.0
            if (sdkVersion > Build.VERSION_CODES.KITKAT) {
                Resources res = getResources();
                Bitmap bt = BitmapFactory.decodeResource(res, notificationIcon(context));
                notification = new Notification.Builder(context)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(titleName)
                        .setContentText(msg)
                        .setSmallIcon(notificationIcon(context))
                        .setLargeIcon(bt)
                        .setContentIntent(intent).build();
            } else {
                // Oldest path: a bare Notification with the icon set directly, and title and text
                // filled through setLatestEventInfo called by reflection because newer SDKs no
                // longer have that method.
                notification = new Notification();
                notification.icon = icon;
                try {
                    // setLatestEventInfo is called through reflection
                    Method deprecatedMethod = notification.getClass()
                            .getMethod("setLatestEventInfo", Context.class,
                                    CharSequence.class, CharSequence.class,
                                    PendingIntent.class);
                    deprecatedMethod.invoke(notification, context, titleName, msg, intent);
                } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException
                        | InvocationTargetException e) {
                    // If the call fails, the notification is still posted without title, text or
                    // content intent.
                    Log.w("GCMIntentService", "Method not found", e);
                }

            }
            // Applies to both pre-O paths; defaults is replaced so only the default lights are
            // used.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_LIGHTS;// Lights
            Log.w("GCMIntentService", "notificationManager notify");
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Log.e("onHandleIntent", "messageId=>"+messageId);
            // The notification id is the second ':'-separated part of messageId
            notificationManager.notify(Integer.parseInt(messageId.split(":")[1]), notification);
        }
    }

    /**
     * JobIntentService Add a job to a JobScheduler
     *
     * @param context The context.
     * @param work    The Intent to enqueue as a work item.
     */
    static void enqueueWork(Context context, Intent work) {
        // Queues the intent through the base class under this service's class and JOB_ID.
        enqueueWork(context, GCMIntentDemoService.class, JOB_ID, work);
    }
}
