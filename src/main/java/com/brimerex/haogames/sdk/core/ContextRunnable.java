/*
 * Runnable whose run does nothing; subclasses supply the init(Context) step.
 */
package com.brimerex.haogames.sdk.core;

import android.content.Context;

public abstract class ContextRunnable implements Runnable {
    @Override
    public void run() {

    }

    public abstract void init(Context context);
}
