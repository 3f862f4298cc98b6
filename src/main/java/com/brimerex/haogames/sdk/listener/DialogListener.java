/*
 * Button listener that receives the dialog whose button was pressed.
 */
package com.brimerex.haogames.sdk.listener;

import android.app.Dialog;

public interface DialogListener {
    void onConfirm(Dialog dialog);
}
