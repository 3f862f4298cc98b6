/*
 * Drops clicks that arrive within 300 ms of the last accepted click and passes the others to
 * onValidClick.
 */
package com.brimerex.haogames.sdk.listener;

import android.view.View;

import com.brimerex.haogames.sdk.utils.Logger;

public abstract class ThrottleClickListener implements View.OnClickListener {
    /**
     * 记录上次点击的时间
     */
    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click always passes. The time is stored after
        // onValidClick returns, so the 300 ms window starts when handling ends.
        if (currentTime - lastClickTime > 300) {
            onValidClick(v);
            lastClickTime = System.currentTimeMillis();
        } else {
            Logger.logError("OnThrottleClickListener: 重复点击");
        }
    }

    /**
     * 处理间隔超过300毫秒的点击
     */
    protected abstract void onValidClick(View v);
}
