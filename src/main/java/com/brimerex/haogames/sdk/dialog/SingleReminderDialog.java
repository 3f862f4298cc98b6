/*
 * A one-button notice dialog showing a title, a message and a button label. A content gravity and
 * text color are applied only when they are nonzero. Tapping the button dismisses first and then
 * calls the optional click listener with the button view. build copies every field, including the
 * flags for BaseDialog's header buttons and tall layout.
 */
package com.brimerex.haogames.sdk.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brimerex.haogames.sdk.R;
import com.brimerex.haogames.sdk.listener.ThrottleClickListener;
import com.brimerex.haogames.sdk.widget.HaoButton;

public class SingleReminderDialog extends BaseDialog {
    private boolean touchOutsideCancelable;
    private boolean cancelable;
    private String title;
    private String buttonText;
    private CharSequence message;

    private View.OnClickListener buttonClickListener;

    /**
     * 0 means unset for both fields and keeps the layout's own gravity and color.
     */
    private int gravity;
    private int textColor;

    private boolean backCancelable;

    public SingleReminderDialog(Context context) {
        super(context);
    }

    @Override
    protected boolean showLeftButton() {
        return touchOutsideCancelable;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_single_reminder;
    }

    @Override
    protected void setupViews() {
        setDialogTitle(title);
        final TextView contentView = findViewById(R.id.text_content);
        contentView.setText(message);
        HaoButton button = findViewById(R.id.btn);
        button.setText(buttonText);

        // Gravity.NO_GRAVITY is 0, so an unset value leaves the layout gravity unchanged.
        if (gravity != 0) {
            contentView.setGravity(gravity);
        }

        // 0 is also a fully transparent color, so that exact color cannot be applied through this
        // field.
        if (textColor != 0) {
            contentView.setTextColor(textColor);
        }

        button.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onValidClick(View v) {
                // The dialog closes before the listener runs, so the listener can open a next
                // dialog without this one underneath.
                dismiss();
                if (buttonClickListener != null) buttonClickListener.onClick(v);
            }
        });
    }

    @Override
    protected boolean showRightButton() {
        return cancelable;
    }

    @Override
    protected boolean isTallDialog() {
        // backCancelable decides the tall layout.
        return backCancelable;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private CharSequence message;
        private String buttonText;

        private boolean touchOutsideCancelable;
        private boolean cancelable;
        private int gravity;
        private int textColor;

        private View.OnClickListener buttonClickListener;

        private boolean backCancelable;

        public Builder(Context context) {
            this.context = context;
        }


        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }


        public Builder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setButtonClickListener(View.OnClickListener buttonClickListener) {
            this.buttonClickListener = buttonClickListener;
            return this;
        }

        /**
         * build is private; only show creates a dialog, and it makes a new one on each call.
         */
        private SingleReminderDialog build() {
            SingleReminderDialog dialog = new SingleReminderDialog(context);
            dialog.title = title;
            dialog.message = message;
            dialog.buttonText = buttonText;
            dialog.touchOutsideCancelable = touchOutsideCancelable;
            dialog.cancelable = cancelable;
            dialog.buttonClickListener = buttonClickListener;
            dialog.gravity = gravity;
            dialog.textColor = textColor;
            dialog.backCancelable = backCancelable;
            return dialog;
        }

        public void show() {
            build().show();
        }
    }

}
