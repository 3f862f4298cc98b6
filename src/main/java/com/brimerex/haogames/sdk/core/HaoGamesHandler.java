/*
 * Receives a result code, action type and response from handleIntent.
 */
package com.brimerex.haogames.sdk.core;

/**
 * 回调
 */
public interface HaoGamesHandler {
   void onHaoActivityResult(int code, int actionType, String response);
}
