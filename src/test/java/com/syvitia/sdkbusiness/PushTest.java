/*
 * Tests push handling from end to end. An auto login sets up push; a broadcast with the
 * push-receive action then makes the app schedule a job for GCMIntentDemoService. runJob runs that
 * job through the service's binder with a callback built by hand, and the tests then check either
 * the posted notification or the custom-handling log that Login writes. The order matters: login,
 * then broadcast, then job, then settle, and only then read notifications.
 */
package com.syvitia.sdkbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IInterface;

import androidx.core.app.JobIntentService;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import igg.com.iggsdkbusiness.R;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends PluginTestSupport {
    /**
     * The same text is checked both in the notification and in the custom-handling log.
     */
    private static final String MESSAGE = "Your castle is ready";

    /**
     * JUnit runs this after PluginTestSupport.startPlugin and before any broadcast, so the first
     * enqueue in each test builds a new enqueuer.
     */
    @Before
    public void forgetTheLastProcessesEnqueuer() {
        // JobIntentService keeps each enqueuer with the JobScheduler of an earlier test.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /** An auto login (push set-up), then a push broadcast and the job it schedules. */
    private NotificationManager pushAfterAutoLogin() throws Exception {
        // As AccountCoreTest shows, an AutoLogin that restores a saved session is what sets up
        // push, so the live session is blanked and AutoLogin is called.
        plugin.GuestLogin();
        await("LoginSuccessfulCallBack");
        IGGAccountSession.currentSession = IGGAccountSession.quickCreate(null, "", "", false, "", null, "");
        plugin.AutoLogin();
        await("LoginSuccessfulCallBack");

        // The tests later expect notification id 42 and a messageId of "x:42", both taken from
        // this m_qid.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(plugin.getPackageName())
                .putExtra("msg", MESSAGE).putExtra("m_qid", "x:42");
        plugin.sendBroadcast(push);
        // Idling delivers the broadcast, and the receiver schedules the job.
        ShadowLooper.idleMainLooper();
        JobInfo job = ((JobScheduler) plugin.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(GCMIntentDemoService.JOB_ID);
        // The pending job under GCMIntentDemoService.JOB_ID must target that service.
        assertEquals(GCMIntentDemoService.class.getName(), job.getService().getClassName());
        // Robolectric's JobScheduler drops the work item: the work is the pushed intent.
        runJob(job, push);
        // settle lets the posts the service makes finish before the notifications are read.
        settle();
        return (NotificationManager) plugin.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts the job through the service's binder as JobScheduler does and serves its work. */
    private void runJob(JobInfo job, Intent work) throws Exception {
        // The queue holds the one work item; dequeueWork hands it out and afterwards returns null.
        final List<JobWorkItem> queue = new ArrayList<JobWorkItem>();
        queue.add(new JobWorkItem(work));
        final AtomicBoolean finished = new AtomicBoolean();
        final IInterface[] callback = new IInterface[1];
        // The array lets this binder return the proxy that is created after it, so the service
        // finds the same callback whenever it looks up the binder's local interface.
        final Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return callback[0];
            }
        };
        // Only dequeueWork, asBinder and completeWork get answers; every other callback method
        // returns null. The lock guards the queue, which the service may reach from its worker
        // thread while the test polls.
        callback[0] = (IInterface) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[]{IJobCallback.class}, (proxy, method, args) -> {
                    synchronized (queue) {
                        if (method.getName().equals("dequeueWork")) {
                            // An empty queue finishes the job, as JobScheduler does.
                            finished.set(queue.isEmpty());
                            // The first call returns the item with finished still false; the next
                            // call finds the queue empty, returns null and marks the job finished.
                            return queue.isEmpty() ? null : queue.remove(0);
                        }
                        return method.getName().equals("asBinder") ? binder
                                : method.getName().equals("completeWork") ? Boolean.TRUE : null;
                    }
                });
        // The parameters carry the binder as the job's callback, along with the job's id and
        // extras.
        JobParameters parameters = new JobParameters(binder, null, job.getId(), job.getExtras(), null, null, 0,
                true, false, false, null, null, null);
        GCMIntentDemoService service = Robolectric.buildService(GCMIntentDemoService.class).create().get();
        // The service is started through its IJobService binder, the way JobScheduler starts a
        // job.
        IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(parameters);
        // Polls for up to 10 seconds, idling the main looper each round, and fails the test if the
        // job never asks for more work.
        for (long end = System.currentTimeMillis() + 10000; !finished.get(); Thread.sleep(10)) {
            assertTrue("the push job did not finish", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    private static boolean loggedByLogin(String message) {
        // Looks for an exact message among the logs that Robolectric captured under Login.TAG.
        return ShadowLog.getLogsForTag(Login.TAG).stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void pushPostsTheNotificationAndTellsTheReceivers() throws Exception {
        Notification notification = shadowOf(pushAfterAutoLogin()).getNotification(42);
        // The notification takes its title from app_name and its text from the message, and its
        // content intent opens IGGSDKPlugin with the message id.
        assertEquals(plugin.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MESSAGE, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.statusbar_icon, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IGGSDKPlugin.class.getName(), opens.getComponent().getClassName());
        assertEquals("x:42", opens.getStringExtra("messageId"));
        assertTrue(loggedByLogin("receive message for notificationx:42"));
    }

    @Test
    public void customHandlingGivesTheMessageToTheListenersInstead() throws Exception {
        // With custom handling on, no notification is posted, and Login logs the message after its
        // custom-handling prefix.
        IGGSDK.sharedInstance().setPushMessageCustomHandle(plugin, true);
        NotificationManager notifications = pushAfterAutoLogin();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(loggedByLogin("可以自定义处理推送消息:" + MESSAGE));
    }
}
