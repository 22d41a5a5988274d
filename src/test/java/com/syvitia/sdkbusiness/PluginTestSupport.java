package com.syvitia.sdkbusiness;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.stubserver.GameServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Starts the server stand-in and IGGSDKPlugin as Unity does, then waits for what Unity receives.
 */
public abstract class PluginTestSupport {
    protected IGGSDKPlugin plugin;
    private int seen;

    @Before
    public void startPlugin() throws Exception {
        GameServer.start();
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        seen = 0;
        plugin = Robolectric.buildActivity(IGGSDKPlugin.class).setup().get();
        plugin.Init("1051", "secret", "enhanced", "license");
        IGGAccountSession.invalidateCurrentSession();
    }

    @After
    public void restartServer() throws Exception {
        GameServer.start();
    }

    /** Runs the main looper, past delayed posts, until Unity receives method; returns its text. */
    protected String await(String method) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            synchronized (UnityPlayer.messages) {
                for (; seen < UnityPlayer.messages.size(); seen++) {
                    String[] message = UnityPlayer.messages.get(seen);
                    if (message[1].equals(method)) {
                        seen++;
                        return message[2];
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("Unity did not receive " + method);
        return null;
    }

    /** Runs the main looper for a while and returns how many messages Unity received in all. */
    protected int settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.size();
        }
    }
}
