/*
 * Base class for account event listeners. Every hook is optional and by default only logs its
 * event name, so a subclass overrides just the events it needs.
 */
package com.brimerex.haogames.sdk.callback;

import com.brimerex.haogames.sdk.utils.Logger;

/**
 * Declared abstract although no method is abstract, so it is used through a subclass, even an
 * anonymous one.
 */
public abstract class OnAccountCallback {
    /**
     * 登录
     */
    public void onLogin() {
        Logger.logInfo("onLogin");
    }

    /**
     * 注册
     */
    public void onRegister() {
        Logger.logInfo("onRegister");
    }

    /**
     * 注销
     */
    public void onLogout() {
        Logger.logInfo("onLogout");
    }

    /**
     * 切换账号
     */
    public void onChange() {
        Logger.logInfo("onChange");
    }

    /**
     * 异地登录被踢
     */
    public void onKicked() {
        Logger.logInfo("onKicked");
    }

    /**
     * token 过期
     */
    public void onExpired() {
        Logger.logInfo("onExpired");
    }

    /**
     * 封号
     */
    public void onForbidden() {
        Logger.logInfo("onForbidden");
    }
}
