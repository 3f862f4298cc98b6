/*
 * Centered, dimmed loading indicator whose dismiss is posted to the main looper and takes effect
 * 500 ms later instead of at once.
 */
package com.brimerex.haogames.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.brimerex.haogames.sdk.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        this.ownerContext = context;
    }

    private Context ownerContext;

    // Dismisses after a short delay, unless the owning activity is finishing
    @Override
    public void dismiss() {
        try {
            // When the owner is an Activity that is finishing, nothing is posted and the dialog is
            // not dismissed here; any other context gets the delayed dismiss.
            if (!(ownerContext instanceof Activity) || !((Activity)ownerContext).isFinishing()) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Calls Dialog.dismiss directly, so the override does not post again.
                        LoadingDialog.super.dismiss();
                    }
                },500L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Dims the background by half and makes the window background transparent, so only the
        // layout's own content shows.
        window.setDimAmount(0.5f);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        setContentView(R.layout.dialog_loading);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }
}
