package com.brimerex.haogames.sdk.callback;

/**
 * onFailure does nothing by default, so a caller that overrides only onSuccess never hears about
 * errors.
 */
public abstract class OnActionCallback {

    /**
     * 请求成功时回调
     *
     * @param response 返回数据
     */
    public abstract void onSuccess(String response);

    /**
     * 请求失败时回调（请求异常、登录异常等情况）
     *
     * @param e 异常
     */
    public void onFailure(Exception e) {
    }
}
