package com.brimerex.haogames.sdk.callback;

/**
 * Both hooks are optional; dialogType tells which dialog changed, e.g. 8 for the trial-over
 * reminder.
 */
public abstract class OnDialogCallback {
    public void onShow(int dialogType) {
    }

    public void onDismiss(int dialogType) {
    }
}
