/*
 * Drives the phone-number authentication API against a stub game server under Robolectric. It
 * checks the codes the server texts out, the sessions and binding state that result, error mapping
 * when the server is down, and the resend countdown timer. Each test sends codes through auth and
 * reads them back from PhoneRoutes. Listeners store their arguments in answer, and answered pumps
 * the main looper until they arrive, so every call is paired with one wait.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.mobilephonenumberauthentication.bean.IGGMobilePhoneNumberVerficationCodeResult;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdkbusiness.PluginTestSupport;
import com.syvitia.stubserver.GameServer;
import com.syvitia.stubserver.PhoneRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IGGMobilePhoneNumberAuthenticationTest extends PluginTestSupport {
    private final IGGMobilePhoneNumberAuthentication auth = new IGGMobilePhoneNumberAuthentication();
    /**
     * Holds the last listener's arguments as an array; answered clears it so that one test step
     * never sees the previous step's answer.
     */
    private final AtomicReference<Object[]> answer = new AtomicReference<Object[]>();

    private static String newNumber() {
        // The nanosecond clock gives a different number on practically every call, so per-number
        // state on the stub server from other tests does not interfere.
        return "+8613" + System.nanoTime() % 1000000000L;
    }

    /** Idles the main looper until a listener has answered; returns its arguments. */
    private Object[] answered() throws InterruptedException {
        // Runs up to 500 rounds of queued main-looper work, sleeping 10 ms each round to give the
        // background request thread time to post; null comes back if nothing answered.
        for (int i = 0; i < 500 && answer.get() == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return answer.getAndSet(null);
    }

    private IGGException error() throws InterruptedException {
        return (IGGException) answered()[0];
    }

    private static void assertError(String code, String situation, String underlying, IGGException e) {
        assertEquals(code, e.getCode());
        assertEquals(situation, e.getSituation());
        // The third argument is the code of the wrapped exception, such as 4000 for a lost
        // connection.
        assertEquals(underlying, e.getUnderlyingException().getCode());
    }

    private int sendCode(IGGMobilePhoneNumberVerificationScenario scenario, String phone) throws InterruptedException {
        auth.sendVerificationCodeForScenario(scenario, phone, (e, result) -> answer.set(new Object[] {e, result}));
        Object[] args = answered();
        assertTrue(((IGGException) args[0]).isNone());
        // Returns the countdown the result reports, which the tests compare with 60.
        return ((IGGMobilePhoneNumberVerficationCodeResult) args[1]).getCountdown();
    }

    /** The code in the last text message that phone received. */
    private static String codeSentTo(String phone) {
        List<String> texts = PhoneRoutes.textsTo(phone);
        String text = texts.get(texts.size() - 1);
        // Relies on the code being the message's last six characters.
        return text.substring(text.length() - 6);
    }

    private IGGAccountSession login(String phone, String code) throws InterruptedException {
        auth.loginWithMobilePhoneNumber(phone, code, (e, session) -> answer.set(new Object[] {e, session}));
        Object[] args = answered();
        assertTrue(((IGGException) args[0]).isNone());
        return (IGGAccountSession) args[1];
    }

    private IGGException bind(String phone, String code) throws InterruptedException {
        auth.bindWithMobilePhoneNumber(phone, code, (e, session) -> answer.set(new Object[] {e, session}));
        return error();
    }

    private Object[] state() throws InterruptedException {
        auth.getState((e, hasBind, number) -> answer.set(new Object[] {e, hasBind, number}));
        return answered();
    }

    @Test
    public void secondRequestOfAScenarioIsAResend() throws Exception {
        String phone = newNumber();
        assertEquals(60, sendCode(IGGMobilePhoneNumberVerificationScenario.LOGIN, phone));
        assertEquals(60, sendCode(IGGMobilePhoneNumberVerificationScenario.LOGIN, phone));
        // Both LOGIN requests sent a text, each with a full 60 countdown.
        assertEquals(2, PhoneRoutes.textsTo(phone).size());
        sendCode(IGGMobilePhoneNumberVerificationScenario.BIND, phone);
        // Another scenario in between: no resend, so the pending login code stands and no text goes out.
        int countdown = sendCode(IGGMobilePhoneNumberVerificationScenario.LOGIN, phone);
        assertTrue(countdown > 0 && countdown <= 60);
        // The two LOGIN texts plus the BIND text make three; the count staying there shows that
        // the last LOGIN request sent nothing.
        assertEquals(3, PhoneRoutes.textsTo(phone).size());
    }

    @Test
    public void loginWithTheSentCodeOnly() throws Exception {
        String phone = newNumber();
        sendCode(IGGMobilePhoneNumberVerificationScenario.LOGIN, phone);
        auth.loginWithMobilePhoneNumber(phone, "wrong", (e, session) -> answer.set(new Object[] {e, session}));
        Object[] args = answered();
        assertError("111101", "10", "110", (IGGException) args[0]);
        // A wrong code still yields a session object, but one that is not valid.
        assertFalse(((IGGAccountSession) args[1]).isValid());

        IGGAccountSession session = login(phone, codeSentTo(phone));
        // A successful login replaces the shared current session with the one passed to the
        // listener.
        assertSame(IGGAccountSession.currentSession, session);
        assertTrue(session.isValid());
        assertEquals(IGGSDKConstant.IGGLoginType.PHONE_NO, session.getLoginType());
        assertEquals(phone, session.getThirdPlatformId());
    }

    @Test
    public void bindAfterAGuestLoginThenGetState() throws Exception {
        // Binding with no session yet fails with situation 20 and underlying code 102.
        assertError("111107", "20", "102", bind(newNumber(), "1"));
        // The guest login is awaited so the later bind has a session.
        plugin.GuestLogin();
        await("LoginSuccessfulCallBack");
        String phone = newNumber();
        sendCode(IGGMobilePhoneNumberVerificationScenario.BIND, phone);
        assertError("111107", "10", "200002", bind(phone, "wrong"));
        // A rejected code leaves the guest session unbound.
        assertFalse(IGGAccountSession.currentSession.isHasBind());

        assertTrue(bind(phone, codeSentTo(phone)).isNone());
        assertTrue(IGGAccountSession.currentSession.isHasBind());
        Object[] state = state();
        assertTrue(((IGGException) state[0]).isNone());
        // getState reports both the bind flag and the bound number.
        assertEquals(true, state[1]);
        assertEquals(phone, state[2]);
    }

    @Test
    public void changeTheNumberInTwoSteps() throws Exception {
        String old = newNumber();
        sendCode(IGGMobilePhoneNumberVerificationScenario.LOGIN, old);
        login(old, codeSentTo(old));
        String fresh = newNumber();
        sendCode(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_NEW, fresh);
        auth.rebindWithPhoneNumber(fresh, codeSentTo(fresh), e -> answer.set(new Object[] {e}));
        // Rebinding before the current number is verified fails with situation 20 and underlying
        // code 112.
        assertError("111118", "20", "112", error());

        // No number is given for this step; the code goes to the bound number, which is why
        // codeSentTo(old) finds it.
        sendCode(IGGMobilePhoneNumberVerificationScenario.CHANGE_STEP_CURRENT, null);
        auth.identifyingOldNumberForRebinding(codeSentTo(old), e -> answer.set(new Object[] {e}));
        assertTrue(error().isNone());
        // The fresh number's earlier code still works after the rejected attempt, since no new
        // code was sent to it.
        auth.rebindWithPhoneNumber(fresh, codeSentTo(fresh), e -> answer.set(new Object[] {e}));
        assertTrue(error().isNone());
        assertEquals(fresh, state()[2]);
    }

    @Test
    public void networkFailuresAreMapped() throws Exception {
        // With the server stopped, every call reports the 4000 connection failure as its
        // underlying code under situation 32. The top-level code differs by operation; sending a
        // code, getState and verifying the old number all share 111108.
        GameServer.stop();
        auth.sendVerificationCodeForScenario(IGGMobilePhoneNumberVerificationScenario.LOGIN, newNumber(), (e, r) -> answer.set(new Object[] {e}));
        assertError("111108", "32", "4000", error());
        auth.loginWithMobilePhoneNumber(newNumber(), "1", (e, s) -> answer.set(new Object[] {e}));
        assertError("111102", "32", "4000", error());
        assertError("111105", "32", "4000", bind(newNumber(), "1"));
        auth.getState((e, hasBind, number) -> answer.set(new Object[] {e}));
        assertError("111108", "32", "4000", error());
        auth.identifyingOldNumberForRebinding("1", e -> answer.set(new Object[] {e}));
        assertError("111108", "32", "4000", error());
    }

    @Test
    public void countdownTicksEachSecondFinishesAndStartsAgain() {
        List<Long> ticks = new ArrayList<Long>();
        boolean[] finished = new boolean[1];
        IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer.IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener listener =
                new IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer.IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener() {
                    public void onTick(long l) {
                        ticks.add(l);
                    }

                    public void onFinish() {
                        finished[0] = true;
                    }
                };
        IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer timer = new IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer(3000);
        // Stopping a timer that never started must be harmless.
        timer.stop();
        timer.start(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // After 2.5 s of a 3 s timer there are three ticks and no finish; the next 600 ms finish
        // it without a fourth tick.
        assertEquals(3, ticks.size());
        assertFalse(finished[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(finished[0]);
        assertEquals(3, ticks.size());

        finished[0] = false;
        // The same timer can be started again after it finishes.
        timer.start(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(finished[0]);

        finished[0] = false;
        // A duration under one second finishes within start itself, before the looper runs.
        new IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer(999).start(listener);
        assertTrue(finished[0]);
    }
}
