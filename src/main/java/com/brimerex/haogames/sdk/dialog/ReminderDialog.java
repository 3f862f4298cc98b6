/*
 * A general two-button confirmation dialog whose title, message, button texts, listeners and
 * behavior flags are all copied in from its Builder. Each bottom button first calls its
 * DialogListener with the dialog and then dismisses only if its dismissOn flag is set, so a
 * listener can keep the dialog open. BaseDialog's header buttons follow the flags:
 * touchOutsideCancelable controls the left one and cancelable the right one. Back presses are
 * ignored unless backCancelable is true.
 */
package com.brimerex.haogames.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.listener.DialogListener;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.widget.HaoButton;

public class ReminderDialog extends BaseDialog {
    /**
     * Whether each bottom button closes the dialog after its listener runs; both are true unless
     * the Builder changes them.
     */
    private boolean dismissOnLeft;
    private boolean dismissOnRight;
    private boolean backCancelable;
    private boolean touchOutsideCancelable;
    private boolean cancelable;
    private String title;
    private String leftText, rightText;
    private DialogListener leftListener, rightListener;


    private CharSequence message;

    public ReminderDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean showLeftButton() {
        // The left header button is shown only when touchOutsideCancelable is true.
        return touchOutsideCancelable;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_reminder;
    }

    @Override
    protected void setupViews() {
        setDialogTitle(title);
        TextView textView = findViewById(R.id.text_content);
        textView.setText(message);


        HaoButton leftButton = findViewById(R.id.btn_left);
        leftButton.setText(leftText);
        leftButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // The listener receives the dialog, so it can dismiss it itself when dismissOnLeft
                // is false.
                if (leftListener != null) leftListener.onConfirm(ReminderDialog.this);
                if (dismissOnLeft) dismiss();
            }
        });


        HaoButton rightButton = findViewById(R.id.btn_right);
        rightButton.setText(rightText);
        rightButton.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // The right button follows the same order: listener first, then dismiss only if
                // dismissOnRight is true.
                if (rightListener != null) rightListener.onConfirm(ReminderDialog.this);
                if (dismissOnRight) dismiss();
            }
        });

    }

    @Override
    protected boolean showRightButton() {
        return cancelable;
    }

    @Override
    public void onBackPressed() {
        // When backCancelable is false the event is swallowed, so back neither closes nor cancels
        // the dialog.
        if (backCancelable) super.onBackPressed();
    }

    public static class Builder {
        private final Context context;

        private String title;
        private CharSequence message;
        private String leftText, rightText;

        private DialogListener leftListener, rightListener;

        /**
         * Builder defaults: both buttons dismiss, back cancels, and both header-button flags are
         * off.
         */
        private boolean dismissOnLeft = true;
        private boolean dismissOnRight = true;
        private boolean touchOutsideCancelable;
        private boolean cancelable;
        private boolean backCancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }


        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setLeftListener(DialogListener leftListener) {
            this.leftListener = leftListener;
            return this;
        }

        public Builder setRightListener(DialogListener rightListener) {
            this.rightListener = rightListener;
            return this;
        }


        /**
         * Passing false for one side leaves closing to that button's listener, for example to
         * validate something before closing.
         */
        public Builder setDismissOnButtons(boolean dismissOnLeft, boolean dismissOnRight) {
            this.dismissOnLeft = dismissOnLeft;
            this.dismissOnRight = dismissOnRight;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        public Builder setBackCancelable(boolean backCancelable) {
            this.backCancelable = backCancelable;
            return this;
        }

        /**
         * Copies every builder value into a new dialog, so one builder can produce several
         * independent dialogs.
         */
        public ReminderDialog build() {
            ReminderDialog dialog = new ReminderDialog(context);
            dialog.title = title;
            dialog.message = message;
            dialog.dismissOnLeft = dismissOnLeft;
            dialog.dismissOnRight = dismissOnRight;
            dialog.touchOutsideCancelable = touchOutsideCancelable;
            dialog.cancelable = cancelable;
            dialog.backCancelable = backCancelable;
            dialog.leftText = leftText;
            dialog.leftListener = leftListener;
            dialog.rightText = rightText;
            dialog.rightListener = rightListener;

            return dialog;
        }

        public void show() {
            build().show();
        }
    }

}
