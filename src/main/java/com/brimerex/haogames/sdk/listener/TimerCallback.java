/*
 * Countdown listener with an optional start hook and required tick and finish hooks.
 */
package com.brimerex.haogames.sdk.listener;

public abstract class TimerCallback {
    public void onStart() {

    }


    public abstract void onTick(long secondsLeft);

    public abstract void onFinish();
}
