/*
 * Counts down the wait before a verification code may be requested again, ticking once per second
 * through an Android CountDownTimer and forwarding each tick and the finish to a listener. start
 * ignores calls while running and finishes at once for durations under one second; stop cancels
 * and drops the ticker, and the ticker's own finish calls stop first, so a finished or stopped
 * timer can be started again with a fresh ticker.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import android.os.CountDownTimer;
import android.util.Log;

public class IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer {

    private static final String TAG = "MPNVerficationCode";

    private long millisInFuture;
    private boolean running ;
    private CountdownTicker timer;

    public interface IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener {
        void onTick(long l);
        void onFinish();
    }

    IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener listener;
    public IGGMobilePhoneNumberVerficationCodeResendingCountdownTimer(long millisInFuture){
        this.millisInFuture = millisInFuture;
        Log.w(TAG, "millisInFuture:"+millisInFuture);
        running = false;
        timer = new CountdownTicker(millisInFuture,1000);
    }

    /**
     * Example: 500 ms calls onFinish synchronously and leaves running false; 60000 ms starts the
     * ticker, whose onTick receives the remaining milliseconds.
     */
    public synchronized void start(IGGMobilePhoneNumberVerficationCodeResendingCountdownTimerListener listener) {
        if(!running){
            running = true;
            this.listener = listener;
            if (this.millisInFuture < 1000){
                Log.w(TAG, "millisInFuture < 1000");
                running = false;
                listener.onFinish();
            }else{
                if (timer == null) {
                    timer = new CountdownTicker(millisInFuture,1000);
                }
                timer.start();
            }
        }
    }



    public void stop(){
        synchronized(this) {
            running = false;
            if (timer!=null){
                Log.i(TAG, "timer.cancel()");
                timer.cancel();
                timer = null;
            }
        }
    }

    private  class CountdownTicker extends CountDownTimer {
        public CountdownTicker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "finish");
            stop();
            // stop runs before the listener, so running is already false and start can be called
            // again from inside onFinish.
            listener.onFinish();
        }

        @Override
        public void onTick(long l){
            Log.i(TAG, "timer run......");
            listener.onTick(l);
        }
    }
}
