/*
 * Delivers WeGamers auth broadcasts to AuthRequestReceiver and checks the result code it reports
 * back through WeGamersIMAuth. The result codes cover a logged-in request, a request without
 * login, one without START_AUTH, and one carrying a stale stored access key. authRequest pumps the
 * main looper until a result appears, because the receiver answers asynchronously.
 */
package com.syvitia.sdkbusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.syvitia.android.wegamers.auth.WeGamersIMAuth;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.util.LocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AuthRequestReceiverTest extends PluginTestSupport {

    /** Hands the receiver a WeGamers request and returns the result that WeGamers got. */
    private int authRequest(boolean startAuth) throws InterruptedException {
        // -1 marks "no answer yet"; if no result arrives within 500 rounds, the method returns -1
        // and the assertion fails.
        WeGamersIMAuth.lastResult = -1;
        Intent intent = new Intent();
        if (startAuth) {
            // Only a START_AUTH extra of "1" asks for an auth code.
            intent.putExtra("START_AUTH", "1");
        }
        new AuthRequestReceiver().onReceive(plugin, intent);
        for (int i = 0; i < 500 && WeGamersIMAuth.lastResult == -1; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return WeGamersIMAuth.lastResult;
    }

    @Test
    public void startAuthAfterALoginGivesAnAuthCode() throws Exception {
        plugin.GuestLogin();
        await("LoginSuccessfulCallBack");
        // Result 0 comes with auth info naming game 1051, the current IggId and a non-empty token.
        assertEquals(0, authRequest(true));
        assertEquals("1051", WeGamersIMAuth.lastInfo.getGameId());
        assertEquals(IGGAccountSession.currentSession.getIGGId(), WeGamersIMAuth.lastInfo.getUserIggId());
        assertFalse(WeGamersIMAuth.lastInfo.getToken().isEmpty());
    }

    @Test
    public void requestsWithoutLoginOrStartAuthOrWithAStaleKeyFail() throws Exception {
        assertEquals(1, authRequest(true));
        plugin.GuestLogin();
        await("LoginSuccessfulCallBack");
        // After login, a request without START_AUTH gets 2.
        assertEquals(2, authRequest(false));
        // Overwriting the stored access key makes the next START_AUTH request fail with the same
        // code.
        new LocalStorage(plugin, "igg_login_session").writeString("accesskey", "stale");
        assertEquals(2, authRequest(true));
    }
}
