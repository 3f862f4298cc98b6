/*
 * Receives a TradeBean through the intent extra data and schedules one trade-status query for its
 * outtradeno on a Handler. When the task runs, it calls AccountPayManager.queryTrade if the trade
 * and its outtradeno are present, and otherwise stops the service.
 */
package com.brimerex.haogames.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import com.brimerex.haogames.sdk.bean.TradeBean;
import com.brimerex.haogames.sdk.core.account.AccountPayManager;
import com.brimerex.haogames.sdk.listener.ResultCallback;

public class TradeService extends IntentService {
    private final int[] delayMinutes = new int[]{1, 3, 5, 10, 20, 30};
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * service.
     */
    private final Handler handler = new Handler();
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            if (tradeBean != null && tradeBean.outtradeno != null) {
                AccountPayManager.queryTrade(tradeBean.outtradeno, new ResultCallback<TradeBean>() {
                    @Override
                    public void onSuccess(TradeBean data) {

                    }
                });
            } else {
                stopSelf();
            }
        }
    };
    private TradeBean tradeBean;
    private int attemptCount = 0;

    public TradeService() {
        super("TradeService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(pollTask);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        tradeBean = (TradeBean) intent.getSerializableExtra("data");
        // The first delay entry is in minutes: 1 * 1000 * 60 gives 60000 ms.
        handler.postDelayed(pollTask, delayMinutes[0] * 1000 * 60);
    }
}
