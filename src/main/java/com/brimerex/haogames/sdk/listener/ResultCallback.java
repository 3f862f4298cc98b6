/*
 * Typed result listener: onSuccess must be implemented, while the start and server-error hooks do
 * nothing by default.
 */
package com.brimerex.haogames.sdk.listener;

import com.brimerex.haogames.sdk.core.ServerException;

public abstract class ResultCallback<T> {
    public void onStart() {

    }

    public abstract void onSuccess(T data);

    public void onError(ServerException e) {

    }
}
